/*
 * Packs a feedback submission into a JSON string: user, channel, feedback type, URL-encoded
 * content and email.
 */
package com.alderel.recharegeable.market.json;

import android.content.Context;

import com.alderel.recharegeable.market.appdata.SystemData;
import com.alderel.recharegeable.market.constant.AccountInfo;

import java.net.URLEncoder;

import org.json.JSONObject;

public class GetFeedBack {
	private static String TAG = "GetFeedBack";
	public static String getFeedBackJson(Context context,int feedbackType,String content, String email){
		JSONObject jsonData=new JSONObject();
		String result="";
		try {
			jsonData.put("user_id", AccountInfo.getUserId(context));
		    jsonData.put("channel_id", SystemData.getChannelCode(context));
			jsonData.put("feedbackType", feedbackType);
			// Content is URL-encoded as UTF-8 before going into the JSON, so "a b" is sent as
			// "a+b"; a null content throws, and the method then returns the empty string.
			jsonData.put("content", URLEncoder.encode(content,"UTF8"));
			jsonData.put("email", email);
			result = jsonData.toString();
		} catch (Exception e) {
		 
		}
		return result;
	}

}
