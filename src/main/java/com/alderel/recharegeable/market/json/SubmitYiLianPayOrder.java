/*
 * Builds the bank-card payment order request, carrying card holder, identity, reserved phone and
 * bank location fields, and parses the reply into a YiLianPayOrderParseBean.
 */
package com.alderel.recharegeable.market.json;

import android.content.Context;
import android.util.Log;

import com.alderel.recharegeable.market.bean.YiLianPayOrderParseBean;
import com.alderel.recharegeable.market.bean.YiLianPayOrderSubmitBean;
import com.alderel.recharegeable.market.json.build.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitYiLianPayOrder {
	private static String TAG="SubmitFirstBuyPhoneOrder";
	public static String getSubmitJson(Context context,YiLianPayOrderSubmitBean bean){
		JSONObject js=null;
		try {
			// Unlike the phone-order builders, this one adds no mobile_type or pay_type; only
			// bank, holder and amount fields join the base object.
			js=JsonUtils.getRechargeJSONObject(context);
			js.put("bank_id", bean.bank_id);
			js.put("card_type", bean.card_type);
			js.put("bank_card_id", bean.bank_card_id);
			js.put("bank_card_name", bean.bank_card_name);
			js.put("citizen_id", bean.citizen_id);
			js.put("bank_reserv_phone", bean.bank_reserv_phone);
			js.put("bank_provinces", bean.bank_provinces);
			js.put("bank_city", bean.bank_city);
			js.put("phone_number", bean.phone_number);
			js.put("pay_sum", bean.pay_sum);
			js.put("actual_pay_sum", bean.actual_pay_sum);
		} catch (Exception e) {
			Log.e(TAG,"get sumbit json fail");
		}
		// On a failed put the partial object is still returned, and only the log shows the
		// failure.
		return js.toString();
	}
	
	public static YiLianPayOrderParseBean getParseBean(JSONObject js){
		try {
			YiLianPayOrderParseBean parsebean =new YiLianPayOrderParseBean();
			parsebean.result=js.getString("result");
			// Result "300" reads only notice. Otherwise imsi_exists, is_binding and order_id are
			// required, and a missing key makes the method return null through the caught
			// JSONException.
			if(parsebean.result.equals("300"))parsebean.notice=js.getString("notice");
			else{
				parsebean.imsi_exists=js.getInt("imsi_exists");
				parsebean.is_binding=js.getInt("is_binding");
				parsebean.order_id=js.getString("order_id");
			}
			return parsebean;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
