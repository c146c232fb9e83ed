/*
 * Serialises the user id, channel code and the index and num paging values into the notice-list
 * request body.
 */
package com.alderel.recharegeable.market.json;

import android.content.Context;

import com.alderel.recharegeable.market.appdata.SystemData;
import com.alderel.recharegeable.market.constant.AccountInfo;

import org.json.JSONObject;

public class GetNoticeList {
	private static String TAG = "GetNoticeList";
	/**
	 * Paging values are copied as given; any exception leaves the empty string as the result,
	 * never null.
	 */
	public static String getNoticeListJson(Context context, int index, int num){
		JSONObject jsonData=new JSONObject();
		String result="";
		try {
			jsonData.put("user_id", AccountInfo.getUserId(context));
			jsonData.put("channel_id", SystemData.getChannelCode(context));
			jsonData.put("index", index);
			jsonData.put("num", num);
			result = jsonData.toString();
		} catch (Exception e) {
		 
		}
		return result;
	}

}
