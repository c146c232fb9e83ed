/*
 * Small JSON helpers. They read a file either as parsed JSON through JsonUtil or as raw UTF-8
 * text, and they build the user and channel fields that recharge requests start from.
 */
package com.alderel.recharegeable.market.json.build;

import android.content.Context;

import com.alderel.recharegeable.market.appdata.SystemData;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.json.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import org.json.JSONObject;

public class JsonUtils {

	/** 文件内容解析为JSONObject，文件不存在或格式错误时返回null */
	public static JSONObject getJsonFromFile(String filePath) {
		return JsonUtil.getJsonFromFile(filePath);
	}

	/** 读取整个文件，失败时返回"" */
	public static String readDataFromFile(String filePath) {
		try {
			FileInputStream fin = new FileInputStream(filePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The file is read in 4 KB chunks until read returns -1, so its size need not be
			// known. The bytes are decoded as UTF-8 only once at the end, so multibyte characters
			// split across chunks stay intact.
			while ((len = fin.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			fin.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** 充值类请求的公共部分：user_id和channel_id */
	public static JSONObject getRechargeJSONObject(Context context) throws Exception {
		// Callers add their own request fields to the returned object. JSONObject.put throws the
		// checked JSONException, which is why the method declares Exception.
		JSONObject js = new JSONObject();
		js.put("user_id", AccountInfo.getUserId(context));
		js.put("channel_id", SystemData.getChannelCode(context));
		return js;
	}
}
