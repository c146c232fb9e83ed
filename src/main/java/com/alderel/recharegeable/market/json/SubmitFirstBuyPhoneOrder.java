/*
 * Builds the first-time phone-recharge order request, which adds bank and card type to the base
 * recharge object, and parses the reply into a FirstBuyPhoneOrderParseBean.
 */
package com.alderel.recharegeable.market.json;

import android.content.Context;
import android.util.Log;

import com.alderel.recharegeable.market.bean.FirstBuyPhoneOrderParseBean;
import com.alderel.recharegeable.market.bean.FirstBuyPhoneOrderSubmitBean;
import com.alderel.recharegeable.market.json.build.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitFirstBuyPhoneOrder {
	private static String TAG="SubmitFirstBuyPhoneOrder";
	public static String getSubmitJson(Context context,FirstBuyPhoneOrderSubmitBean bean){
		JSONObject js=null;
		try {
			js=JsonUtils.getRechargeJSONObject(context);
			js.put("phone_number", bean.phone_number);
			js.put("pay_sum", bean.pay_sum);
			js.put("bank_id", bean.bank_id);
			js.put("card_type", bean.card_type);
			js.put("actual_pay_sum", bean.actual_pay_sum);
			js.put("mobile_type", bean.mobile_type);
			js.put("pay_type", bean.pay_type);
		} catch (Exception e) {
			Log.e(TAG,"get sumbit json fail");
		}
		// A failed put is only logged, so the returned text holds just the fields added before the
		// failure.
		return js.toString();
	}
	
	public static FirstBuyPhoneOrderParseBean getParseBean(JSONObject js){
		try {
			FirstBuyPhoneOrderParseBean parsebean=new FirstBuyPhoneOrderParseBean();
			parsebean.result=js.getString("result");
			// Result "300" reads only notice, and any other result reads pay_type, order_id and
			// yinlian_serialno. Only JSONException is caught, so a null js throws out of this
			// method.
			if(parsebean.result.equals("300"))parsebean.notice=js.getString("notice");
			else{
				parsebean.pay_type=js.getInt("pay_type");
				parsebean.order_id=js.getString("order_id");
				parsebean.yinlian_serialno=js.getString("yinlian_serialno");
			}
			return parsebean;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
