/*
 * Builds the JSON request body for asking the real amount to pay for a phone top-up, and reads
 * that amount back from the reply. The two static methods share no state.
 */
package com.alderel.recharegeable.market.json;

import android.content.Context;
import android.util.Log;

import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.utils.PhoneStateUtils;

import org.json.JSONObject;

public class GetActualPay {
	private static String TAG = "GetActualPay";
	/**
	 * Returns null rather than a partial body when any field cannot be added, so callers must
	 * check for null before sending.
	 */
	public static String getSubmitJson(Context context,String phone_number,String pay_sum) {
		JSONObject js = new JSONObject();
		 try {
			 js.put("user_id", AccountInfo.getUserId(context));
			 js.put("channel_id", PhoneStateUtils.getChannel(context));
			 js.put("phone_number", phone_number);
			 js.put("pay_sum", pay_sum);
	      } catch (Exception e) {
	    	 Log.e(TAG, "get sumbit json fail");
	         js = null;
	      }
		
			return js != null?js.toString():null;
	}
	
	/**
	 * Returns null when the reply has no actual_pay_sum; the exception is only printed.
	 */
	public static String getParseString(JSONObject js){
		String actual_pay_sum = null;
		try {
			actual_pay_sum = js.getString("actual_pay_sum");
		} catch (Exception e) {
 			
			e.printStackTrace();
		}
		return actual_pay_sum;
	}
}
