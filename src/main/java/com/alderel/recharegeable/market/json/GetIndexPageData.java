/*
 * Builds the home-page request that identifies the device, and parses the home-page reply into one
 * bean holding user fields, an advert list and a function-grid list. The request needs a device
 * identifier, taken from the stored IMSI, else the phone's IMSI, else the IMEI. The chosen value
 * is saved back so later calls reuse it. URLs in the reply pass through Constant.getCompleteURL
 * before they are stored.
 */
package com.alderel.recharegeable.market.json;

import android.content.Context;
import android.util.Log;

import com.alderel.recharegeable.market.appdata.SystemData;
import com.alderel.recharegeable.market.bean.AdvsParseBean;
import com.alderel.recharegeable.market.bean.IndexPageDataParseBean;
import com.alderel.recharegeable.market.bean.SudokuFunctionsParseBean;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.utils.PhoneStateUtils;
import com.alderel.recharegeable.market.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetIndexPageData {
	private static String TAG = "GetIndexPageData";
	/**
	 * Returns null only when no identifier can be found; if a later put fails, the partly filled
	 * object is still returned as text.
	 */
	public static String getSubmitJson(Context context) {
		JSONObject js = new JSONObject();
		 try {
			 String imsi = AccountInfo.getImsi(context);
			 String imei = PhoneStateUtils.getIMEI(context);
			 if( StringUtils.isEmpty(imsi) ){
				 imsi = PhoneStateUtils.getIMSI(context);
			 }
			 if( StringUtils.isEmpty(imsi) ){
				 imsi = imei;
			 }
			 if( StringUtils.isEmpty(imsi) ){
				 
				 return null;
			 }
			 // The raw value is saved before encoding, so an IMEI fallback is stored as the IMSI
			 // and reused on later calls.
			 AccountInfo.setImsi(context, imsi);
			 
	        js.put("imsi", Constant.Base64andDESEncode(imsi));
	        // An absent IMEI is sent as an empty string rather than encoded, so the key is present
	        // either way.
	        if (StringUtils.isEmpty(imei)) {
				js.put("imei", "");
			} else{
	        js.put("imei", Constant.Base64andDESEncode(imei));
			}
        	js.put("channel_id", PhoneStateUtils.getChannel(context));
        	js.put("androidid", SystemData.getAndroidId(context));
        	js.put("jfb_ver", PhoneStateUtils.getVersionCode(context) );
   
	      } catch (Exception e) {
	    		e.printStackTrace();
	    	 Log.e(TAG, "get sumbit json fail");
	        
	      }
			return js.toString();
	}
	/**
	 * Any missing or mistyped field, at the top level or in any array entry, makes the whole
	 * result null rather than a partly filled bean.
	 */
	public static IndexPageDataParseBean getParseBean(JSONObject js){
		IndexPageDataParseBean parsebean = new IndexPageDataParseBean();
		try {
				   parsebean.user_id = js.getInt("user_id");
				   parsebean.user_type = js.getInt("user_type");
				   // user_phone is read only for user_type 1; for other types it keeps the bean's
				   // default.
				   if( parsebean.user_type == 1 ){
					   parsebean.user_phone = js.getString("user_phone");
				   }
				   parsebean.last_phone =  js.getString("last_phone");
				   parsebean.failorder =js.getInt("failorder");
				   parsebean.datetime =js.getString("datetime");	   
		 		   JSONArray js_Array = js.getJSONArray("advs");
				 for (int i = 0; i < js_Array.length(); i++) {
					 	 AdvsParseBean  advsbean  = new  AdvsParseBean();
						  advsbean.adv_id =js_Array.getJSONObject(i).getInt("adv_id");
						  advsbean.adv_type =js_Array.getJSONObject(i).getInt("adv_type");
						  // adv_url, adv_app and img_url all pass through getCompleteURL, while
						  // content and title are kept as sent.
						  advsbean.adv_url =Constant.getCompleteURL(js_Array.getJSONObject(i).getString("adv_url"));
						  advsbean.content =js_Array.getJSONObject(i).getString("content");
						  advsbean.adv_app =Constant.getCompleteURL(js_Array.getJSONObject(i).getString("adv_app")) ;
						  advsbean.img_url = Constant.getCompleteURL(js_Array.getJSONObject(i).getString("img_url")); ;
						  advsbean.title =js_Array.getJSONObject(i).getString("title");
						  parsebean.advs.add(advsbean);
					
				}
				 JSONArray sudoku_Array = js.getJSONArray("functions");
				 for (int i = 0; i < sudoku_Array.length(); i++) {
					 	SudokuFunctionsParseBean sudokubean  = new SudokuFunctionsParseBean();
					 	 sudokubean.func_id = sudoku_Array.getJSONObject(i).getString("func_id");
		 				 sudokubean.func_url = Constant.getCompleteURL(sudoku_Array.getJSONObject(i).getString("func_url"));
						 sudokubean.html5 = sudoku_Array.getJSONObject(i).getString("html5");
						 sudokubean.title = sudoku_Array.getJSONObject(i).getString("title");
						 sudokubean.type = sudoku_Array.getJSONObject(i).getString("type");
			
					 parsebean.functions.add(sudokubean);
				}
				 
			 
		} catch (Exception e) {
			Log.e(TAG, "get parse json fail");
			parsebean = null;
		}
		return parsebean;
	}
 
}
