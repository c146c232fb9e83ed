/*
 * Base activity that adds every screen to the application's activity list on create and removes it
 * on destroy, forwards resume and pause to MobclickAgent and the Statistic singleton, and logs
 * each lifecycle step under the app_debug tag. Subclasses keep this behaviour only if they call
 * the super methods.
 */
package com.alderel.recharegeable.market.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alderel.recharegeable.market.push.PushData;
import com.alderel.recharegeable.market.statistic.Statistic;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity  extends Activity{
	 protected void onStart()
	 {
		 super.onStart();
		 Log.v("app_debug", this.getClass().toString()+"base onStart");
	 }
	 protected void onRestart()
	 {
		 super.onRestart();
		 Log.v("app_debug", this.getClass().toString()+"base onRestart");
	 }
	 protected void onResume()
	 {
		 super.onResume();
		 MobclickAgent.onResume(this);
		 Statistic.getInstance().onPageResume(this);
		 Log.v("app_debug", this.getClass().toString()+"base onResume");
		 
		 // Any screen coming to the foreground clears the paying flag.
		 PushData.payingFlag=false;
	 }
	 protected void onNewIntent(Intent intent)
	 {
		 super.onNewIntent(intent);
		 Log.v("app_debug", this.getClass().toString()+"base onNewIntent");
	 }
	 protected void onPause()
	 {
		 super.onPause();
		 Log.v("app_debug", this.getClass().toString()+"base onPause");
		  
		 MobclickAgent.onPause(this);
		 Statistic.getInstance().onPagePause(this);
	 }
	 protected void onStop()
	 {
		 super.onStop();
		 
		 Log.v("app_debug", this.getClass().toString()+"base onStop");
	 }
	 protected void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		  
		 // Registering into an empty list makes the application run initAppData, so the first
		 // screen created triggers app set-up.
		 RechargeApplication.getContext().addActivity(this);
		 
		 
		 Log.v("app_debug", this.getClass().toString()+"base onCreate");
	 }
	 protected void onDestroy()
	 {
		 super.onDestroy();
		 
		 RechargeApplication.getContext().removeActivity(this);
		 
		 Log.v("app_debug", this.getClass().toString()+"base onDestroy");
	 }
}
