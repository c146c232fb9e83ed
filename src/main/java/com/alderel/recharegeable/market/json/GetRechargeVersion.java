/*
 * Builds the device and app version report as JSON text, with the fixed business_id 1.
 */
package com.alderel.recharegeable.market.json;

import android.content.Context;

import com.alderel.recharegeable.market.utils.PhoneStateUtils;

import org.json.JSONObject;

public class GetRechargeVersion {
	private static String TAG="GetRechargeVersion";
	public static String getVersionJson(Context context){
		JSONObject jsonData=new JSONObject();
		String result="";
		try {
			jsonData.put("android_v",PhoneStateUtils.getAndroidVersion());
			jsonData.put("resolution", PhoneStateUtils.getScreen(context));
			// Channel and version code must be numeric strings. A parse failure is swallowed and
			// the method returns an empty string, because result is set only after every put.
			jsonData.put("channel_id",Integer.parseInt(PhoneStateUtils.getChannel(context)));
			jsonData.put("version_code",Integer.parseInt(PhoneStateUtils.getVersionCode(context)));
			jsonData.put("business_id", 1);
			result=jsonData.toString();
		} catch (Exception e) {
		}
		return result;
	}

}
