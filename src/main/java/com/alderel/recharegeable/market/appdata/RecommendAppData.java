/*
 * Holds one recommended app's id, name, download count, URL, size and icon. The icon is kept both
 * as a URL and as a loaded Drawable.
 */
package com.alderel.recharegeable.market.appdata;

import android.graphics.drawable.Drawable;

/**
 * 推荐应用列表中的一个应用
 */
public class RecommendAppData {
	private int appId;
	private String appName;
	/**
	 * Download count, size and icon have setters but no getters in this class.
	 */
	private int downCount;
	private String appUrl;
	private int appSize;
	private String appIconUrl;
	/**
	 * Stays null until setAppIcon is called.
	 */
	private Drawable appIcon;
	private int appIconDefaultFlag;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public void setAppSize(int appSize) {
		this.appSize = appSize;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	/** 1 表示已下载到应用图标 */
	public void setappIconDefaultFlag(int flag) {
		this.appIconDefaultFlag = flag;
	}
}
