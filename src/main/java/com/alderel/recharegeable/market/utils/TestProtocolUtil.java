/*
 * Sends one-off POST requests to four server endpoints: the app list, the notice list, customer
 * service and user detail. Each method builds its JSON body with the matching json helper class
 * and picks a fixed file name under FileCache's temp folder. It then wraps the URL, file path,
 * method and body in an HttpRequest with a callback and queues it on an HttpUtil from HttpFactory.
 * The methods are independent and share no state.
 */
package com.alderel.recharegeable.market.utils;

import android.content.Context;

import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFactory;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.http.HttpUtil;
import com.alderel.recharegeable.market.json.GetAppList;
import com.alderel.recharegeable.market.json.GetCustomService;
import com.alderel.recharegeable.market.json.GetNoticeList;
import com.alderel.recharegeable.market.json.GetUserDetail;

public class TestProtocolUtil {
	/**获取应用列表*/
	public static void getAppList(Context context){
		// A fresh HttpUtil is requested from the factory on every call instead of being kept in a
		// field.
		HttpUtil httpUtil = HttpFactory.newHttpUtilInstance();
		String postData = GetAppList.getAppListJson(context,0,10);
		// The file name is fixed per endpoint, so repeated calls point every request at the same
		// path.
		String filePath = FileCache.getTempFilesFolderPath()+"getAppList.json";
		// Constant supplies the endpoint URL, and every request here is a POST carrying the JSON
		// body.
		HttpRequest request = new HttpRequest(context,Constant.getAppList(),filePath,HttpConst.HTTP_POST,postData);
		request.setCallback(new HttpFinishCallback() {
			
			@Override
			public void finishCallback(HttpRequest request, int resultMsg) {
			int i = 0;
			i++;
			}
		});
		httpUtil.addHttpTask(request);
	}
	/**获取公告列表*/
	public static void getNoticeList(Context context){
		HttpUtil httpUtil = HttpFactory.newHttpUtilInstance();
		String postData = GetNoticeList.getNoticeListJson(context,0,10);
		String filePath = FileCache.getTempFilesFolderPath()+"getNoticeList.json";
		HttpRequest request = new HttpRequest(context,Constant.getNoticeList(),filePath,HttpConst.HTTP_POST,postData);
		request.setCallback(new HttpFinishCallback() {
			
			@Override
			public void finishCallback(HttpRequest request, int resultMsg) {
			int i = 0;
			i++;
			}
		});
		httpUtil.addHttpTask(request);
	}
	
	
	public static void getCustomService(Context context){
		HttpUtil httpUtil = HttpFactory.newHttpUtilInstance();
		// This body and the one for getUserDetail are built from the context alone, while the list
		// calls also pass 0 and 10 to their builders.
		String postData = GetCustomService.getCustomServiceJson(context);
		String filePath = FileCache.getTempFilesFolderPath()+"getCustomService.json";
		HttpRequest request = new HttpRequest(context,Constant.getCustomService(),filePath,HttpConst.HTTP_POST,postData);
		request.setCallback(new HttpFinishCallback() {
			
			@Override
			public void finishCallback(HttpRequest request, int resultMsg) {
			int i = 0;
			i++;
			}
		});
		httpUtil.addHttpTask(request);
	}
	
	
	public static void getUserDetail(Context context){
		HttpUtil httpUtil = HttpFactory.newHttpUtilInstance();
		String postData = GetUserDetail.getUserDetailJson(context);
		String filePath = FileCache.getTempFilesFolderPath()+"getUserDetail.json";
		HttpRequest request = new HttpRequest(context,Constant.getUserDetailUrl(),filePath,HttpConst.HTTP_POST,postData);
		request.setCallback(new HttpFinishCallback() {
			
			@Override
			public void finishCallback(HttpRequest request, int resultMsg) {
			int i = 0;
			i++;
			}
		});
		httpUtil.addHttpTask(request);
	}
}
