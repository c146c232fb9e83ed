/*
 * Builds the phone-location request by adding the number to the shared recharge JSON object, and
 * parses the reply into a bean with number, location, operator and a has_successorder value.
 */
package com.alderel.recharegeable.market.json;

import android.content.Context;
import android.util.Log;

import com.alderel.recharegeable.market.bean.PhoneNumberBelongstoParseBean;
import com.alderel.recharegeable.market.json.build.JsonUtils;
import com.alderel.recharegeable.market.utils.StringUtils;

import org.json.JSONObject;

public class GetPhoneNumberBelongsto {
	private static String TAG = "GetPhoneNumberBelongsto";
	public static String getSubmitJson(Context context,String phonenum) {
			JSONObject js = null;
		 try {
			  js  = JsonUtils.getRechargeJSONObject(context);
			  // The number is added only when the shared object's text is non-empty.
			  if (!StringUtils.isEmpty(js.toString())) {
					 js.put("phone_number", phonenum);
				}
	      } catch (Exception e) {
	    	 Log.e(TAG, "get sumbit json fail");
	        
	      }
			return js.toString();
			
	}
	/**
	 * Returns null when any of the four fields is missing or of the wrong type.
	 */
	public static PhoneNumberBelongstoParseBean getParseBean(JSONObject js){
		PhoneNumberBelongstoParseBean parsebean = null ;
		try {
				parsebean = new PhoneNumberBelongstoParseBean();
				parsebean.phone_number = js.getString("phone_number");
				parsebean.belong_to = js.getString("belong_to");
				parsebean.operators = js.getString("operators");
				parsebean.has_successorder = js.getInt("has_successorder");
			
		} catch (Exception e) {
			parsebean = null;
			e.printStackTrace();
		}
		return parsebean;
	}
}
