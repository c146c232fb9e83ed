/*
 * Serialises the user id, channel code and paging values into the JSON body used to request a page
 * of apps.
 */
package com.alderel.recharegeable.market.json;

import android.content.Context;

import com.alderel.recharegeable.market.appdata.SystemData;
import com.alderel.recharegeable.market.constant.AccountInfo;

import org.json.JSONObject;

public class GetAppList {
	private static String TAG = "GetOrderList";
	/**
	 * last_id and num are copied as given; any failure leaves the result as the empty string,
	 * never null.
	 */
	public static String getAppListJson(Context context,int last_id,int num){
		JSONObject jsonData=new JSONObject();
		String result="";
		try {
			jsonData.put("user_id", AccountInfo.getUserId(context));
			jsonData.put("channel_id", SystemData.getChannelCode(context));
			jsonData.put("last_id", last_id);
			jsonData.put("num", num);
			result = jsonData.toString();
		} catch (Exception e) {
		 
		}
		return result;
	}

}
