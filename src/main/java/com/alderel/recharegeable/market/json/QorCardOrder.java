/*
 * Builds order submission JSON for Q-amount and recharge-card purchases on top of the base request
 * from JsonUtils.getRechargeJSONObject, and parses the server's order reply into a
 * QorCardOrderParseBean. The Q builder returns the object as built so far when a put fails, while
 * the card builder returns null on any failure.
 */
package com.alderel.recharegeable.market.json;

import android.content.Context;
import android.util.Log;

import com.alderel.recharegeable.market.bean.CardOrderSubmitBean;
import com.alderel.recharegeable.market.bean.QOrderSubmitBean;
import com.alderel.recharegeable.market.bean.QorCardOrderParseBean;
import com.alderel.recharegeable.market.json.build.JsonUtils;
import com.alderel.recharegeable.market.utils.StringUtils;

import org.json.JSONObject;

public class QorCardOrder {
	private static String TAG="QorCardOrder";
	public static String getQorderSubmitJson(Context context,QOrderSubmitBean bean) {
			JSONObject js=null;
			try {
				js=JsonUtils.getRechargeJSONObject(context);
				if(!StringUtils.isEmpty(js.toString())){
					js.put("mobile_type", bean.mobile_type);
					js.put("pay_sum", bean.pay_sum);
					js.put("actual_pay_sum", bean.actual_pay_sum);
					js.put("stock_id", bean.stock_id);
					return js.toString();
				}
			} catch (Exception e) {}
			return js.toString();	
		}
	
	//充值卡
	public static String getCardorderSubmitJson(Context context,CardOrderSubmitBean bean) {
		JSONObject js=null;
		try {
			js=JsonUtils.getRechargeJSONObject(context);
			if(!StringUtils.isEmpty(js.toString())){
				js.put("mobile_type", bean.mobile_type);
				js.put("type_name", bean.type_name);
				js.put("pay_sum", bean.pay_sum);
				js.put("actual_pay_sum", bean.actual_pay_sum);
				js.put("stock_id", bean.stock_id);
			}
		} catch (Exception e) {
			// Clearing js makes a failed build return null instead of partial JSON.
			js=null;
			Log.e(TAG, "getQorCardParseData fail");
		}
		return js!=null?js.toString():null;	
	}
	
	/**
	 * Reads seven required keys in order. If one is missing, the exception is only logged and the
	 * bean is still returned with the fields read before it, so a non-null bean does not mean a
	 * complete parse.
	 */
	public static QorCardOrderParseBean getQorCardParseData(Context context,JSONObject js) {
		QorCardOrderParseBean resultbean=null;
		try{
			resultbean=new QorCardOrderParseBean();
			resultbean.result=js.getString("result");
			resultbean.notice=js.getString("notice");
			resultbean.pay_type=js.getInt("pay_type");
			resultbean.order_id=js.getString("order_id");
			resultbean.yinlian_serialno=js.getString("yinlian_serialno");
			resultbean.imsi_exists=js.getInt("imsi_exists");
			resultbean.is_binding=js.getInt("is_binding");
		}catch (Exception e) {
			Log.e(TAG, "getQorCardParseData fail");
		}
		return resultbean;
	}
	

}
