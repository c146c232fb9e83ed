/*
 * Builds the repeat phone-recharge order request on the base recharge object and parses the reply
 * into an AgainBuyPhoneOrderParseBean. Both methods return null when anything fails, so callers
 * must check for null.
 */
package com.alderel.recharegeable.market.json;

import android.content.Context;
import android.util.Log;

import com.alderel.recharegeable.market.bean.AgainBuyPhoneOrderParseBean;
import com.alderel.recharegeable.market.bean.AgainBuyPhoneOrderSubmitBean;
import com.alderel.recharegeable.market.json.build.JsonUtils;

import org.json.JSONObject;

public class SubmitAgainBuyPhoneOrder {
	private static String TAG="SubmitAgainBuyPhoneOrder";
	public static String getSubmitJson(Context context,AgainBuyPhoneOrderSubmitBean bean){
		JSONObject js=null;
		try {
			js=JsonUtils.getRechargeJSONObject(context);
			// Six order fields are added to the shared base fields. A null bean throws, is logged,
			// and yields null.
			js.put("phone_number", bean.phone_number);
			js.put("phone_name", bean.phone_name);
			js.put("pay_sum", bean.pay_sum);
			js.put("actual_pay_sum", bean.actual_pay_sum);
			js.put("mobile_type", bean.mobile_type);
			js.put("pay_type", bean.pay_type);
		} catch (Exception e) {
			Log.e(TAG,"get sumbit json fail");
			js=null;
		}
		return js!=null?js.toString():null;
	}
	public static AgainBuyPhoneOrderParseBean getParseBean(JSONObject js){
		try {
			AgainBuyPhoneOrderParseBean parsebean=new AgainBuyPhoneOrderParseBean();
			parsebean.result=js.getString("result");
			// A result of "300" carries only a notice. Every other result must carry the five
			// payment fields, and a missing one makes the whole parse return null.
			if(parsebean.result.equals("300"))parsebean.notice=js.getString("notice");
			else{
				parsebean.pay_type=js.getInt("pay_type");
				parsebean.order_id=js.getString("order_id");
				parsebean.yinlian_serialno=js.getString("yinlian_serialno");
				parsebean.imsi_exists=js.getInt("imsi_exists");
				parsebean.is_binding=js.getInt("is_binding");
			}
			return parsebean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
