/*
 * Carries an order-status query and turns it into JSON text through toString.
 */
package com.alderel.recharegeable.market.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderStateSubmitBean {
	/** 用户id */
	public int user_id;
	/** 渠道编号 */
	public String channel_id;
	/** 配置序列号 */
	public int serialno_id;
	/** 订单编号 */
	public String order_id;	
	
	/**
	 * Only channel_id, user_id and order_id go into the JSON. On a JSONException the empty string
	 * is returned.
	 */
	public String toString(){
		JSONObject obj=new JSONObject();
		String str="";
		try{
			obj.put("channel_id",channel_id);
			obj.put("user_id",user_id); 
			obj.put("order_id", order_id);
			str=obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
}
