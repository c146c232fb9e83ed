/*
 * Produces the customer-service request body, holding only the user id and channel code, and
 * returns the empty string if building it fails.
 */
package com.alderel.recharegeable.market.json;

import android.content.Context;

import com.alderel.recharegeable.market.appdata.SystemData;
import com.alderel.recharegeable.market.constant.AccountInfo;

import org.json.JSONObject;

public class GetCustomService {
	private static String TAG = "GetCustomService";

	public static String getCustomServiceJson(Context context) {
		JSONObject jsonData = new JSONObject();
		String result = "";
		try {
			jsonData.put("user_id", AccountInfo.getUserId(context));
			jsonData.put("channel_id", SystemData.getChannelCode(context));
			result = jsonData.toString();
		} catch (Exception e) {

		}
		return result;
	}

}
