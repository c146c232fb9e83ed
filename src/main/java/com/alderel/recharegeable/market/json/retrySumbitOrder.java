/*
 * Builds the resubmit request for an existing order from a fresh object rather than the base
 * recharge object, so only user, channel, order id and pay type are sent.
 */
package com.alderel.recharegeable.market.json;

import android.content.Context;

import com.alderel.recharegeable.market.appdata.SystemData;
import com.alderel.recharegeable.market.constant.AccountInfo;

import org.json.JSONObject;

public class retrySumbitOrder {
	private static String TAG="retrySumbitOrder";
	public static String retrySumbitOrderJson(Context context,String orderId,int payType){
		JSONObject jsonData=new JSONObject();
		String result="";
		try {
			jsonData.put("user_id",AccountInfo.getUserId(context));
			jsonData.put("channel_id",SystemData.getChannelCode(context));
			jsonData.put("order_id", orderId);
			jsonData.put("pay_type", payType);
			// If any put throws, result stays an empty string.
			result=jsonData.toString();
		} catch (Exception e) {}
		return result;
	}
}
