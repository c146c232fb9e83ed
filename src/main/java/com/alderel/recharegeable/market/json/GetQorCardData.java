/*
 * Serializes the base recharge request and parses server price lists into beans for Q amounts and
 * game cards. The two parsers read arrays from a response object the caller already holds. They
 * swallow any exception and return the list built so far, so a malformed response gives a shorter
 * list rather than an error.
 */
package com.alderel.recharegeable.market.json;

import android.content.Context;
import android.util.Log;

import com.alderel.recharegeable.market.bean.CardamountParseBean;
import com.alderel.recharegeable.market.bean.QamountParseBean;
import com.alderel.recharegeable.market.json.build.JsonUtils;
import com.alderel.recharegeable.market.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetQorCardData {
	private static String TAG="GetQorCardData";
	/**
	 * Returns the base recharge request object from JsonUtils.getRechargeJSONObject as text, with
	 * no fields added; a failure is only logged.
	 */
	public static String getQorCardData(Context context) {
		JSONObject js=null;
		try {
			js=JsonUtils.getRechargeJSONObject(context);
			if(!StringUtils.isEmpty(js.toString())){
				return js.toString();
			}
		} catch (Exception e) {
			Log.e(TAG, "create QorCardData fail");
		}
		return js.toString();
		
	}
	
	/**
	 * Each q_moneylists entry becomes a bean of four strings. A null js or a missing array gives
	 * an empty list, and a bad entry ends parsing with the earlier entries kept.
	 */
	public static List<QamountParseBean> getQPriceList(Context context,JSONObject js) {
		List<QamountParseBean> pricelist=null;
		try {
			pricelist=new ArrayList<QamountParseBean>();
			JSONArray js_Array=js.getJSONArray("q_moneylists");
			for(int i=0;i<js_Array.length();i++){
				QamountParseBean price=new QamountParseBean();
				price.q_sum=js_Array.getJSONObject(i).getString("q_sum");
				price.q_actual_sum=js_Array.getJSONObject(i).getString("q_actual_sum");
				price.stock_id=js_Array.getJSONObject(i).getString("stock_id");
				price.type_id=js_Array.getJSONObject(i).getString("type_id");
				pricelist.add(price);
			}
		} catch (Exception e) {}
		return pricelist;
	}
	
	public static List<CardamountParseBean> getCardPriceList(Context context,JSONObject js){
		List<CardamountParseBean> pricelist=null;
		try {
			pricelist=new ArrayList<CardamountParseBean>();
			JSONArray js_Array=js.getJSONArray("game_lists");
			for(int i=0;i<js_Array.length();i++){
				CardamountParseBean price=new CardamountParseBean();
				price.type_name=js_Array.getJSONObject(i).getString("type_name");
				price.type_id=js_Array.getJSONObject(i).getString("type_id");
				// Each game gets its own amount list before the inner loop, and the game is added
				// only after all its amounts parse. So if the second game's third amount lacks
				// stock_id, the result holds just the first game.
				price.game_moneylists=new ArrayList<CardamountParseBean.SingleGameAmount>();
				JSONArray money_Array=js_Array.getJSONObject(i).getJSONArray("game_moneylists");
				for(int j=0;j<money_Array.length();j++){
					CardamountParseBean.SingleGameAmount moneybean=price.getSingleGameAmount();
					moneybean.game_sum=money_Array.getJSONObject(j).getString("game_sum");
					moneybean.game_actual_sum=money_Array.getJSONObject(j).getString("game_actual_sum");
					moneybean.stock_id=money_Array.getJSONObject(j).getString("stock_id");
					price.game_moneylists.add(moneybean);
				}
				pricelist.add(price);
			}
		} catch (Exception e) {
			
		}
		return pricelist;
	}

}
