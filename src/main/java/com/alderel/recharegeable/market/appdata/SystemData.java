/*
 * Static helpers that report device, app and network facts, mostly by calling PhoneStateUtils or
 * Android system services. Screen size is the one stored value. scrMeasure must run with an
 * Activity before getScrWidth and getResolution, which otherwise report 0 and "0*0".
 */
package com.alderel.recharegeable.market.appdata;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.alderel.recharegeable.market.utils.PhoneStateUtils;

/** 手机和应用的系统信息 */
public class SystemData {
	private static int scrWidth;
	private static int scrHeight;

	/** 取得屏幕尺寸 */
	public static void scrMeasure(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		scrWidth = dm.widthPixels;
		scrHeight = dm.heightPixels;
	}

	public static int getScrWidth() {
		return scrWidth;
	}

	public static String getResolution() {
		// Height is only exposed here; for a 1080x1920 screen this gives "1080*1920".
		return scrWidth + "*" + scrHeight;
	}

	public static String getImsi(Context context) {
		return PhoneStateUtils.getIMSI(context);
	}

	public static String getImei(Context context) {
		return PhoneStateUtils.getIMEI(context);
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		// An empty string is returned when the Wi-Fi service or its connection info is
		// unavailable.
		return info == null ? "" : info.getMacAddress();
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 渠道号，即manifest中的UMENG_CHANNEL */
	public static int getChannelCode(Context context) {
		// Integer.parseInt throws NumberFormatException if the channel value is not a decimal
		// integer.
		return Integer.parseInt(PhoneStateUtils.getChannel(context));
	}

	public static String getVersion(Context context) {
		try {
			return PhoneStateUtils.getAppVersion(context);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Gives 0 when the package info cannot be read.
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getAndroidVersion() {
		return PhoneStateUtils.getAndroidVersion();
	}

	public static String getPhoneModel() {
		return PhoneStateUtils.getPhoneModel();
	}

	/** 网络类型：WiFi时为"Wifi"，无网络时为"" */
	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		// Other networks give their extra info when present, else the type name such as "MOBILE".
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "Wifi";
		}
		return info.getExtraInfo() != null ? info.getExtraInfo() : info.getTypeName();
	}
}
