/*
 * Builds the JSON body for the app start upload from a log id, a user id and device values read
 * through SystemData. Any exception while building is swallowed, and the method then returns an
 * empty string rather than partial JSON.
 */
package com.alderel.recharegeable.market.statistic;

import android.content.Context;

import com.alderel.recharegeable.market.appdata.SystemData;

import org.json.JSONObject;

/**
 * 把需要上传的数据转换为JSON格式
 */
public class UploadDataJson {
	private static String TAG = "UploadDataJson";
	/*
	 * 上传开机数据的json格式：
	 * {'
	 * logid':'','uid':'','ncid':'','v':'','sysv':'','fbl':'','ua':'','net':''}
	 */
	public static String UploadAppStartDataJson(Context context, String logID,
			String userID) {
		JSONObject json = new JSONObject();
		String uploadAppStartData = "";
		try {
			json.put("logid", logID);
			json.put("uid", userID);
			// The channel code is an int sent as its decimal string.
			json.put("ncid",
					Integer.toString(SystemData.getChannelCode(context)));
			json.put("v",
					SystemData.getVersion(context));
			json.put("sysv",
					SystemData.getAndroidVersion());
			json.put("fbl",
					SystemData.getResolution());
			json.put("ua", SystemData.getPhoneModel());
			json.put("net", SystemData.getNetType(context));
			uploadAppStartData = json.toString();
		} catch (Exception e) {
		}
		return uploadAppStartData;
	}

}
