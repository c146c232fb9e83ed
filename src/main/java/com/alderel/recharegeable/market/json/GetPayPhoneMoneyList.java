/*
 * Builds the request listing top-up amounts for a phone number, and parses the reply into one bean
 * with location, operator, preset amounts, payment types and input limits.
 */
package com.alderel.recharegeable.market.json;

import android.content.Context;
import android.util.Log;

import com.alderel.recharegeable.market.bean.PayPhoneMoneyListParseBean;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.utils.PhoneStateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPayPhoneMoneyList {

	private static String TAG = "GetPayPhoneMoneyList";
	/**
	 * Returns null if any field cannot be added.
	 */
	public static String getSubmitJson(Context context,String phonenum) {
		JSONObject js = new JSONObject();
		 try {
			 js.put("user_id", AccountInfo.getUserId(context));
			 js.put("channel_id", PhoneStateUtils.getChannel(context));
			 js.put("phone_number", phonenum);
		
	      } catch (Exception e) {
	    	 Log.e(TAG, "get sumbit json fail");
	        js = null;
	      }
		
		return js != null?js.toString():null;
	}
	/**
	 * Any missing or mistyped field makes the result null rather than a partial bean.
	 */
	public static PayPhoneMoneyListParseBean getParseBean(Context context,JSONObject js){
		PayPhoneMoneyListParseBean parsebean = new PayPhoneMoneyListParseBean();
		try {
			parsebean.belong_to = js.getString("belong_to");
			parsebean.operators = js.getString("operators");
			parsebean.is_input = js.getInt("is_input");
			parsebean.default_money = js.getString("default_money");
			JSONArray money_Array = js.getJSONArray("moneylists");
			for (int j = 0; j < money_Array.length(); j++) {
				// Each entry is obtained from parsebean.getMoneyListsBean() and added in array
				// order.
				PayPhoneMoneyListParseBean.MoneyBean moneybean = parsebean.getMoneyListsBean();
				moneybean.pay_sum = money_Array.getJSONObject(j).getString("pay_sum");
				moneybean.actual_pay_sum = money_Array.getJSONObject(j).getString("actual_pay_sum");
				parsebean.moneylists.add(moneybean);
			}
			JSONArray method_Array = js.getJSONArray("paytypes");
			// paytypes is kept as the raw JSON array text, not parsed into objects.
			parsebean.paytypes = method_Array.toString();
				 
			// Limits are read only when free input is allowed (is_input 1). With is_input 0, min
			// and max are both 0 even if the reply carries limits.
			if(parsebean.is_input == 1){
				parsebean.min_money =  js.getInt("min_money");
				parsebean.max_money = js.getInt("max_money");
			}else{
				parsebean.min_money = 0 ;
				parsebean.max_money = 0 ;
			}
		} catch (Exception e) {
			e.printStackTrace();
			parsebean = null;
		}
		return parsebean;
	}
	
}
