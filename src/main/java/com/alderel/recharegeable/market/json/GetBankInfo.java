/*
 * Builds the bank-info request from the shared recharge JSON object, and turns the reply's
 * banklists array into a list of bank beans. Building and parsing are independent static calls.
 */
package com.alderel.recharegeable.market.json;

import android.content.Context;
import android.util.Log;

import com.alderel.recharegeable.market.bean.BankInfoParseBean;
import com.alderel.recharegeable.market.json.build.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBankInfo {
	private static String TAG = "GetBankInfo";
	/**
	 * Yields null when the shared object cannot be built, and its text otherwise.
	 */
	public static String getSubmitJson(Context context) {
			JSONObject js = null;
		 try {
			 js = JsonUtils.getRechargeJSONObject(context);
		 
	      } catch (Exception e) {
	    	 Log.e(TAG, "get sumbit json fail");
	        
	      }
			return js != null ? js.toString() : null;
	}
	/**
	 * The list is created before the array is read, so a reply missing banklists gives an empty
	 * list. An entry failing part-way keeps the beans parsed before it and drops the rest.
	 */
	public static List<BankInfoParseBean> getParseBean(JSONObject js){
		BankInfoParseBean bankbean = null;
		List<BankInfoParseBean> parselist = null;
		try {
			 parselist = new ArrayList<BankInfoParseBean>();
			 JSONArray js_Array = js.getJSONArray("banklists");
			for (int i = 0; i < js_Array.length(); i++) {
			  bankbean = new BankInfoParseBean();
				   bankbean.bank_id = js_Array.getJSONObject(i).getString("bank_id");
				   bankbean.bank_name = js_Array.getJSONObject(i).getString("bank_name");
				   bankbean.card_type = js_Array.getJSONObject(i).getInt("card_type");
					parselist.add(bankbean);
			}
		} catch (Exception e) {
			Log.e(TAG, "get Parse json fail");
		}
		return parselist;
	}
 
}
