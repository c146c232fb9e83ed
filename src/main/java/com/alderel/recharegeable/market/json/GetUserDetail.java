/*
 * Builds the user identity request as JSON text, passing the device identifiers through
 * Constant.Base64andDESEncode before they are added.
 */
package com.alderel.recharegeable.market.json;

import android.content.Context;

import com.alderel.recharegeable.market.appdata.SystemData;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.utils.PhoneStateUtils;
import com.alderel.recharegeable.market.utils.StringUtils;

import org.json.JSONObject;

public class GetUserDetail {
	private static String TAG="GetUserDetail";

	public static String getUserDetailJson(Context context) {
		JSONObject jsonData=new JSONObject();
		String result="";
		try {
			String imsi=PhoneStateUtils.getIMSI(context);
			String imei=PhoneStateUtils.getIMEI(context);
			// The IMEI stands in when no IMSI is readable. If neither exists the method returns
			// null, which callers can tell apart from the empty string returned when an exception
			// occurs.
			if(StringUtils.isEmpty(imsi))imsi=imei;
			if(StringUtils.isEmpty(imsi)){
				return null;
			}else{
				jsonData.put("imsi",Constant.Base64andDESEncode(imsi));
				if(StringUtils.isEmpty(imei)){
					// An absent IMEI is sent as an empty, unencoded string.
					jsonData.put("imei","");
				}else{
					jsonData.put("imei",Constant.Base64andDESEncode(imei));
				}
				jsonData.put("channel_id",SystemData.getChannelCode(context));
				jsonData.put("androidid",SystemData.getAndroidId(context));
				jsonData.put("jfb_ver",PhoneStateUtils.getVersionCode(context));
				result=jsonData.toString();
			}
			
		} catch (Exception e) {}
		return result;
	}

}
