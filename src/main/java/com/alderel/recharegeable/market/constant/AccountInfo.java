/*
 * Keeps the signed-in account's fields in static memory, backed by a private SharedPreferences
 * file. Every getter and setter first calls load, which reads the whole file once and sets loaded.
 * Setters then update memory and commit that one key synchronously, so memory and file stay equal.
 * iniAccontInfo resets only memory and the loaded flag and leaves the file untouched, so the next
 * getter reads the saved values back.
 */
package com.alderel.recharegeable.market.constant;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The current account, kept in memory and saved in the shared preferences file ACCOUNT_INFO.
 * Getters load the file on first use after start or after iniAccontInfo.
 */
public class AccountInfo {
	private static final String FILE = "ACCOUNT_INFO";

	/**
	 * False means the static fields may not match the file and must be reread before use.
	 */
	private static boolean loaded = false;
	private static int userId;
	private static int userType;
	private static int failorder;
	private static String userPhone;
	private static String lastRechargePhone;
	private static String dateTime;
	private static String imsi;
	private static boolean isArbitrarySumPromt;
	private static boolean isFixedSumPromt;

	/** 启动时从文件读取帐户信息 */
	public static void readFileInitAccountInfo(Context context) {
		SharedPreferences sp = prefs(context);
		// Missing keys fall back to 0, empty strings and false, the same values iniAccontInfo
		// sets.
		userId = sp.getInt("user_id", 0);
		userType = sp.getInt("user_type", 0);
		failorder = sp.getInt("failorder", 0);
		userPhone = sp.getString("user_phone", "");
		lastRechargePhone = sp.getString("last_phone", "");
		dateTime = sp.getString("datetime", "");
		imsi = sp.getString("imsi", "");
		isArbitrarySumPromt = sp.getBoolean("arbitrary_sum_promt", false);
		isFixedSumPromt = sp.getBoolean("fixed_sum_promt", false);
		loaded = true;
	}

	/** 清空内存中的帐户信息 */
	public static void iniAccontInfo() {
		loaded = false;
		userId = 0;
		userType = 0;
		failorder = 0;
		userPhone = "";
		lastRechargePhone = "";
		dateTime = "";
		imsi = "";
		isArbitrarySumPromt = false;
		isFixedSumPromt = false;
	}

	private static SharedPreferences prefs(Context context) {
		// Using the application context means the same file is opened whichever screen asks.
		return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	private static void load(Context context) {
		if (!loaded) {
			readFileInitAccountInfo(context);
		}
	}

	private static SharedPreferences.Editor edit(Context context) {
		load(context);
		return prefs(context).edit();
	}

	public static int getUserId(Context context) {
		load(context);
		return userId;
	}

	public static void setUserId(Context context, int value) {
		SharedPreferences.Editor e = edit(context);
		userId = value;
		// commit writes to disk before returning, so it blocks the calling thread.
		e.putInt("user_id", value).commit();
	}

	public static int getUserType(Context context) {
		load(context);
		return userType;
	}

	public static void setUserType(Context context, int value) {
		SharedPreferences.Editor e = edit(context);
		userType = value;
		e.putInt("user_type", value).commit();
	}

	public static String getUserPhone(Context context) {
		load(context);
		return userPhone;
	}

	public static void setUserPhone(Context context, String value) {
		SharedPreferences.Editor e = edit(context);
		userPhone = value;
		e.putString("user_phone", value).commit();
	}

	/**
	 * The date time is written here but has no getter in this class.
	 */
	public static void setDateTime(Context context, String value) {
		SharedPreferences.Editor e = edit(context);
		dateTime = value;
		e.putString("datetime", value).commit();
	}

	public static String getLastRechargePhone(Context context) {
		load(context);
		return lastRechargePhone;
	}

	public static void setLastRechargePhone(Context context, String value) {
		SharedPreferences.Editor e = edit(context);
		lastRechargePhone = value;
		e.putString("last_phone", value).commit();
	}

	/** 未完成订单数，九宫格"我的订单"上的新单提示据此显示 */
	public static int getFailorder(Context context) {
		load(context);
		return failorder;
	}

	public static void setFailorder(Context context, int value) {
		SharedPreferences.Editor e = edit(context);
		failorder = value;
		e.putInt("failorder", value).commit();
	}

	public static String getImsi(Context context) {
		load(context);
		return imsi;
	}

	public static void setImsi(Context context, String value) {
		SharedPreferences.Editor e = edit(context);
		imsi = value;
		e.putString("imsi", value).commit();
	}

	public static boolean getIsArbitrarySumPromt(Context context) {
		load(context);
		return isArbitrarySumPromt;
	}

	public static void setIsArbitrarySumPromt(Context context, boolean value) {
		SharedPreferences.Editor e = edit(context);
		isArbitrarySumPromt = value;
		e.putBoolean("arbitrary_sum_promt", value).commit();
	}

	public static boolean getIsFixedSumPromt(Context context) {
		load(context);
		return isFixedSumPromt;
	}

	public static void setIsFixedSumPromt(Context context, boolean value) {
		SharedPreferences.Editor e = edit(context);
		isFixedSumPromt = value;
		e.putBoolean("fixed_sum_promt", value).commit();
	}
}
