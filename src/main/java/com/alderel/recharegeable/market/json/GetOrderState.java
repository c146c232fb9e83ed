/*
 * Polls the server in the background for the outcome of a payment order, and posts a notification
 * when the reported state is 0. Each addRunableTask call starts a thread for one poller and keeps
 * it in a list owned by a lazily created singleton. The poller sleeps, then asks its Handler to
 * queue one reused HTTP request whose reply is written to a per-order JSON file. The finish
 * callback reads that file, decides whether to stop, and removes the poller from the list.
 */
package com.alderel.recharegeable.market.json;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.activity.WelcomeActivity;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.base.RechargeApplication;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.http.HttpConst;
import com.alderel.recharegeable.market.http.HttpFactory;
import com.alderel.recharegeable.market.http.HttpFinishCallback;
import com.alderel.recharegeable.market.http.HttpRequest;
import com.alderel.recharegeable.market.http.HttpUtil;
import com.alderel.recharegeable.market.json.build.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderState {

	private static final String TAG = "GetOrderState";
	/**
	 * Created on first use by getOrderStateUtil, which also creates the list, so runableList is
	 * non-null once any static entry point has run.
	 */
	public static GetOrderState OrderStateUtil = null;
	public List<GetOrderStateRunnable> runableList;
	
	public static GetOrderState getOrderStateUtil(){
		if(OrderStateUtil == null){
			OrderStateUtil = new GetOrderState();
			OrderStateUtil.runableList = new ArrayList<GetOrderStateRunnable>();
			 
		}
		return OrderStateUtil;
	}
	
	/**
	 * The poller is listed before its thread starts, so stopAllRunableTask can reach it at once.
	 * The poller's Handler is created here, so this must run on a thread with a Looper.
	 */
	public static void addRunableTask(int serialno_id,int userid){
		GetOrderState OrderStateUtil = getOrderStateUtil();
		
		GetOrderStateRunnable runable = OrderStateUtil.getGetOrderStateRunnable(serialno_id,userid);
		OrderStateUtil.runableList.add(runable);
		new Thread(runable).start();
		
	}
	
	/**
	 * close only clears each poller's run flag: a sleeping thread finishes its current sleep and
	 * may still send a check, but the callback ignores results once run is false.
	 */
	public static void stopAllRunableTask(){
		GetOrderState OrderStateUtil = getOrderStateUtil();
		synchronized (OrderStateUtil.runableList) {
			
		
		
		if(OrderStateUtil.runableList != null){
			for(int i= 0 ;i< OrderStateUtil.runableList.size();i++){
				
				OrderStateUtil.runableList.get(i).close();
			}
			
			OrderStateUtil.runableList.clear();
			
		}
	}
	}
	private GetOrderStateRunnable getGetOrderStateRunnable(int serialno_id,int userid){
		return new GetOrderStateRunnable(serialno_id,userid);
	}
	
	/**
	 * Compares by identity, so only this exact poller instance is removed.
	 */
	public void removeRunableTask(GetOrderStateRunnable runable){
		if(runableList != null){
			for(int i= 0 ;i< runableList.size();i++){
				if(runableList.get(i) == runable){
					runableList.remove(i);
				}
			}
		}
		
	}
	
	
	
	
	
	
	/**
	 * One poller per order; time counts the checks already sent (0, 1, 2), and the callback reads
	 * it to spot the last one.
	 */
	private class GetOrderStateRunnable implements Runnable{
 
		
		private int serialno_id;
		private int userid;
		private boolean run;
		private HttpRequest OrderStateRequest;
		private String OrderStateFilePath;
		private int time = 0;
		/**
		 * Built in a field initializer, so it is bound to the Looper of the thread that constructs
		 * the poller, and queuing the request runs there rather than on the sleeping worker.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					HttpUtil httpUtil = HttpFactory.getHttpUtilInstance();
					httpUtil.addHttpTask(OrderStateRequest);
					
				}
			}
		};
		public GetOrderStateRunnable(int serialno_id,int userid){
			this.serialno_id = serialno_id;
			this.userid = userid;
			// Each order gets its own reply file, so serialno_id 42 gives "42.json" in the temp
			// folder, and concurrent pollers do not overwrite each other's replies.
			OrderStateFilePath = FileCache.getTempFilesFolderPath()+serialno_id+".json";
		}
		@Override
		public void run() {
			run = true;
			while(run){
				HttpUtil httpUtil = HttpFactory.getHttpUtilInstance();
				// On later passes the same request object is reused, and any still-running copy is
				// stopped before it is sent again.
				if(OrderStateRequest != null){
					httpUtil.stopOneRequest(OrderStateRequest);
				}else{
					JSONObject js = new JSONObject();			
		        	try {
						js.put("serialno_id", serialno_id);
					} catch (JSONException e) {
					 
						e.printStackTrace();
					}
		        	String json = js.toString();
					
					// The body is only {"serialno_id": n}; the user id stays on the poller and is
					// checked when the result arrives.
					OrderStateRequest = new HttpRequest(RechargeApplication.getContext(), Constant.getOrderPayResultUrl(), OrderStateFilePath, HttpConst.HTTP_POST, json);
					OrderStateRequest.setCallback(new GetOrderStateFinishCallback());
				}
				// Queries the order state at 1, 5 and 10 minutes, then stops
				try {
					if(time==0){
						Thread.sleep(1*60*1000);
						handler.sendEmptyMessage(0);
						
						Log.e(TAG, "1 minute get order state");
						// The extra 4-minute sleep after the 1-minute check puts the next check at
						// minute 5.
						Thread.sleep(4*60*1000);
					}else if(time==1){
						 
						handler.sendEmptyMessage(0);
						
						Log.e(TAG, "5 minute get order state");
						Thread.sleep(5*60*1000);
					}else if(time==2){
					 
						handler.sendEmptyMessage(0);
						
						Log.e(TAG, "10 minute get order state");
						// The loop ends with run still set, so the callback takes this last
						// result and ends the poller.
						break;
					}else{
						close();
					}
					// time advances only after the sleep, so a callback arriving during that sleep
					// still sees the index of the check it answers.
					time++;
					
					
				} catch (InterruptedException e) {
					 
					e.printStackTrace();
				}
				
				
			}
			 
		}
		private void close(){
			run = false;
			Log.i(TAG, " get order state close");
		}
		public class GetOrderStateFinishCallback implements HttpFinishCallback {
    		 
			@Override
			public void finishCallback(HttpRequest request, int resultMsg) {
				 
				
				// Results arriving after close are dropped, so a stopped poller never notifies.
				if(run){
					Log.i(TAG, " get order state call back result :" + resultMsg);
				switch (resultMsg) {
				case HttpConst.HTTP_REQUEST_SUCCESS:

					try {
						JSONObject json = JsonUtils.getJsonFromFile(OrderStateFilePath);
						Log.e(TAG, json.toString());
						int state = json.getInt("state");
						// State 1 keeps polling until the last check. Any other state, or the
						// last check, ends this poller, and only state 0 notifies.
						if(state != 1 || time == 2){
							close();
							GetOrderState.this.removeRunableTask(GetOrderStateRunnable.this);
							if(state == 0){
								
								
								
								
								// The notification is shown only if the logged-in user is still
								// the one who placed the order.
								if(userid == AccountInfo.getUserId(RechargeApplication.getContext())){
									Bundle data = new Bundle();
									data.putBoolean("isPushToDestination", true);
									data.putString("msgid", "0");
									data.putString("pushtype", "jfb");
									data.putString("title", json.getString("title"));
									data.putString("content", json.getString("notice"));
									data.putString("jump", "orderlist");
									data.putString("url", "");
									data.putString("type", "1");
									GetOrderState.showNotification(data);
									
								}
								
							}
							
						}
						
					
					} catch (Exception e) {
						// A missing reply file, unreadable JSON or a missing state, title or
						// notice ends the poller without notifying.
						Log.e(TAG, " get order state error");
						e.printStackTrace();
						
						close();
						GetOrderState.this.removeRunableTask(GetOrderStateRunnable.this);
					}
					
					break;
					
				default:
				
					// A failed request waits for the next scheduled check; only a failure on the
					// last check stops the poller here.
					if(time==2){
						close();
					GetOrderState.this.removeRunableTask(GetOrderStateRunnable.this);
					}
					break;
				}
				}
				
			}

		}
	}
	
	
	
	/**
	 * Builds the same bundle shape used for order notifications, with a fixed title and the given
	 * text as content.
	 */
	public static Bundle getBundle(String text){
		
			Bundle data = new Bundle();
			data.putBoolean("isPushToDestination", true);
			data.putString("msgid", "0");
			data.putString("pushtype", "jfb");
			data.putString("title", "交易关闭");
			data.putString("content", text);
			data.putString("jump", "orderlist");
			data.putString("url", "");
			data.putString("type", "1");
		 
		
		return data;
	}
	
	/**
	 * Posts a notification that opens WelcomeActivity with the bundle as extras. The notification
	 * id is parsed from the msgid string, which is 0 for the bundles built in this class.
	 */
	private static void showNotification(Bundle  data){
		NotificationManager mNotifMan = (NotificationManager)RechargeApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		String title = "";
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults= Notification.DEFAULT_ALL;
		
		n.icon = R.drawable.ic_launcher;
		n.when =System.currentTimeMillis();
		
	 
			title = data.getString("title");
		
		Intent intent = new Intent(RechargeApplication.getContext(),WelcomeActivity.class);
		intent.putExtras(data);
		
		intent.setAction("newmessage" + data.getInt("msgid"));
	    PendingIntent pi = PendingIntent.getActivity(RechargeApplication.getContext(), 0,
	    		intent ,
	            PendingIntent.FLAG_UPDATE_CURRENT);
		
		n.setLatestEventInfo(RechargeApplication.getContext(), title, data.getString("content") ,pi);
		mNotifMan.notify(Integer.valueOf(data.getString("msgid")) , n);
	}
	
}
