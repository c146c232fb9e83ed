/*
 * Holds one shared set of version data: the installed app's version name and code, and the newest
 * version's name, code, update flag, download URL, description and byte size as read from a server
 * reply. The string constants are the JSON keys that reply is read with, and the UpdateFlag values
 * decide how an update is offered. size and cutToOneDecimal turn a byte count into short text with
 * one decimal place.
 */
package com.alderel.recharegeable.market.update;

/**
 * 版本更新信息类，用于存储版本更新数据
 */
public class VersionUpdateInfo {

    public static final String strVersion = "version";
    public static final String strVersionCode = "version_code";
    public static final String strUpdateFlag = "update_id";
    public static final String strUrl = "app_url";
    public static final String strDescription = "description";
    public static final String strSize = "size";
    public static final String strEnter = "\n";
    public static final String strSpace = "        ";
    /**
     * Single shared instance made lazily by getInstance; every caller reads and writes the same
     * fields, so each initVersionUpdateData call replaces the previous server values.
     */
    private static VersionUpdateInfo versionUpdate = null;

    /**
     * Compared against the integer read from the update_id key; a number outside these five
     * matches no case in the callers.
     */
    public static class UpdateFlag {
        // 不更新
        public static final int noUpdate = 0x00;
        // 强制更新
        public static final int forceUpdate = 0x01;
        // 静默更新，在启动程序时触发
        public static final int autoUpdate = 0x02;
        // wifi自动更新，有wifi条件，并且启动程序触发
        public static final int wifiAutoUpdate = 0x03;
        // 此次更新提示更新，不升级也不会阻止使用，启动程序时弹出提示
        public static final int selectUpdate = 0x04;
    }

    private int updateFlag;
    private String nowVersionName;
    private int nowVersionCode;
    private String lastestVersionName;
    private int lastestVersionCode;
    private String apkUrl;
    private String lastestVersionDes;
    private long lastestVersionSize;

    /**
     * Returns the same object on every call after the first; until the init methods run its fields
     * hold defaults (null, 0, 0L).
     */
    public static VersionUpdateInfo getInstance() {
        if (versionUpdate == null) {
            versionUpdate = new VersionUpdateInfo();
        }
        return versionUpdate;
    }

    /**
     * 初始化本地版本数据
     */
    public void initNowVersionData(String Name, int Code) {
        this.nowVersionName = Name;
        this.nowVersionCode = Code;
    }

    /**
     * 初始化版本更新提示数据
     */
    public void initVersionUpdateData(String Name, int Code, int flag,
            String apkUrl, String lastestVersionDes, long lastestVersionSize) {
        this.lastestVersionName = Name;
        this.lastestVersionCode = Code;
        this.updateFlag = flag;
        this.apkUrl = apkUrl;
        this.lastestVersionDes = lastestVersionDes;
        this.lastestVersionSize = lastestVersionSize;
    }

    /**
     * 获取更新版本类型
     */
    public int getUpdateFlag() {
        return updateFlag;
    }

    /**
     * 获取当前版本名字
     */
    public String getNowVersionName() {
        return nowVersionName;
    }

    /**
     * 获取当前版本代码
     */
    public int getNowVersionCode() {
        return nowVersionCode;
    }

    /**
     * 获取最新版本名字
     */
    public String getLastestVersionName() {
        return lastestVersionName;

    }

    /**
     * 获取最新版本代码
     */
    public int getLastestVersionCode() {
        return lastestVersionCode;
    }

    public String getLastestVersionDes() {
        return lastestVersionDes;

    }

    public long getLastestApkSize() {
        return lastestVersionSize;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    /**
     * Picks the unit by thresholds: below 1024 the whole byte count with "B", otherwise the count
     * is divided by 1024 once, twice or three times for K, M or G. Example: 1536 gives 1.5 and so
     * "1.5K"; 3,145,728 gives 3.0 and so "3.0M".
     */
    public static final String size(long size) {
        String rt = null;
        if (size < 1024) {
            rt = size + "B";
        } else if (size <= 1024 * 1024) {
            double temp = (double) size * 1.0 / 1024.0;
            rt = VersionUpdateInfo.cutToOneDecimal(Double.toString(temp)) + "K";
        } else if (size <= 1024 * 1024 * 1024) {
            double temp = (double) size * 1.0 / 1024.0 / 1024.0;
            rt = VersionUpdateInfo.cutToOneDecimal(Double.toString(temp)) + "M";
        } else {
            double temp = (double) size * 1.0 / 1024.0 / 1024.0 / 1024.0;
            rt = VersionUpdateInfo.cutToOneDecimal(Double.toString(temp)) + "G";
        }
        return rt;
    }

    /**
     * Keeps the text up to one digit past the first dot, truncating rather than rounding, so
     * "2.97" becomes "2.9"; src must contain a dot followed by at least one character.
     */
    public static final String cutToOneDecimal(String src) {
        return src.substring(0, src.indexOf(".") + 2);
    }
}
