/*
 * Application object that keeps an ordered list of live activities and drives app start-up and
 * shutdown from it. BaseActivity adds each screen on create and removes it on destroy. The first
 * addition into an empty list runs initAppData, and the removal that leaves the list empty reports
 * app quit to Statistic. quitApp clears caches, network requests, account, push and statistic
 * state and finishes every listed activity. getContext hands callers the static instance set in
 * onCreate.
 */
package com.alderel.recharegeable.market.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alderel.recharegeable.market.ImageManager.Utils.ImageApplication;
import com.alderel.recharegeable.market.appdata.FileCache;
import com.alderel.recharegeable.market.appdata.SystemData;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.http.HttpFactory;
import com.alderel.recharegeable.market.json.GetOrderState;
import com.alderel.recharegeable.market.push.PushData;
import com.alderel.recharegeable.market.statistic.Statistic;
import com.alderel.recharegeable.market.utils.PhoneStateUtils;

import java.util.LinkedList;
import java.util.List;

public class RechargeApplication extends ImageApplication {
	/**
	 * Set in onCreate when the activity list is first built, and returned by getContext.
	 */
	private static RechargeApplication rechargeContext = null;
	/**
	 * Live activities in creation order; index 0 is the oldest.
	 */
	private List<Activity> activityHistory = null;
	/**
	 * Set when finishAllActivity clears a non-empty list, so the next removal still reports quit
	 * even though that screen is no longer listed.
	 */
	private boolean quitPending = false;
	public void onCreate() {
		super.onCreate();
		Log.v("test_activity_history", "Application onCreate");
		// The static instance is published only on the branch that builds the list; the other
		// branch finishes the screens already listed.
		if (activityHistory == null) {
			activityHistory = new LinkedList<Activity>();
			Log.v("test_activity_history",
					"Application onCreate activityHistory==null");
			rechargeContext = this;
		} else {
			finishAllActivity();
			Log.v("test_activity_history",
					"Application onCreate activityHistory!=null");
		}

		CrashHandler.getInstance().init(getApplicationContext());

	}

	private static final int CWJ_HEAP_SIZE = 6* 1024 * 1024;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	public void initAppData(Activity act) {
		android.content.Context cn = getApplicationContext();
		//获得自定义手机渠道号
		FileCache.initAllSavePath(act, PhoneStateUtils.getChannel(act));
		// 软件初始化
		SystemData.scrMeasure(act);
		// Statistic is initialised before onAppStart, which receives IMSI, IMEI and MAC address
		// joined with '|'.
		Statistic st=Statistic.getInstance();
		st.init(cn);
		st.onAppStart(SystemData.getImsi(cn)+"|"+
				SystemData.getImei(cn)+"|"+SystemData.getLocalMacAddress(cn));
		// 初始化充值账号，密码
		AccountInfo.readFileInitAccountInfo(act);
	}

	/** 退出应用 */
	public void quitApp(android.content.Context cn) {
		// 清除文件缓存
		FileCache.quitAppClearDir();
		// 停止所有正在进行的网络请求
		HttpFactory.getHttpUtilInstance().stopAllRequest();
		HttpFactory.getApkHttpUtilInstance().stopAllRequest();
		// 结束activities
		app_stop();
		// 账户信息清空
		AccountInfo.iniAccontInfo();
		// 推送数据清空
		PushData.iniPushData();
		// 订单信息取得线程全部停止
		GetOrderState.stopAllRunableTask();
		//统计数据数据清空
		Statistic.getInstance().quit();
		// 程序运行标志置false
		PushData.appRunFlag = false;
		PushData.payingFlag = false;

	}

	/** 退出应用 */
	public void quitApp(android.content.Context cn, boolean return_home_flag) {
		quitApp(cn);
		if (return_home_flag)
			ReturnHome();
	}

	// 静态app休眠程序 返回手机主屏幕 可再返回程序界面
	public void ReturnHome() {
		Log.v("app_debug", "ReturnHome()...begin");
		Intent i = new Intent();
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK is needed because startActivity is called from the application context, not
		// from an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		Log.v("app_debug", "ReturnHome()...end");
	}

	// 程序终止时执行
	public void onTerminate() {
		super.onTerminate();
		Log.v("test_activity_history", "Application onTerminate");
		// 结束activities
		finishAllActivity();
		// 程序运行标志置false
		PushData.appRunFlag = false;
		PushData.payingFlag = false;
	}

	/** 程序结束退出 */
	public void app_stop() {
		Log.v("test_activity_history", "Application app_stop");

		// 关闭activities
		finishAllActivity();
	}

	// 取得Context
	public static RechargeApplication getContext() {
		return rechargeContext;
	}

	// 把activity加入到缓冲list中
	public void addActivity(Activity act) {
		// An empty list means this is the first screen since start or since the list was cleared,
		// so app data is initialised again. For example, after quitApp the next screen created
		// re-runs initAppData.
		if (this.activityHistory.size() == 0) {
			initAppData(act);
			Log.v("test_activity_history",
					"Application addActivity: activityHistory.size()==0");
		}
		this.activityHistory.add(act);
		Log.v("test_activity_history",
				"Application addActivity:" + act.getClass().toString());
	}

	// 把activity从缓冲list清除
	public void removeActivity(Activity act) {
		boolean listed = this.activityHistory.remove(act);
		// Once per quit: a listed screen leaving last, or the first one destroyed after
		// finishAllActivity has emptied the list.
		if (this.activityHistory.size() == 0 && (listed || quitPending)) {
			// Example: finishAllActivity on two screens sets quitPending. The first onDestroy
			// finds the list empty and reports quit; the second finds the flag reset and reports
			// nothing.
			quitPending = false;
			//退出统计
			Statistic.getInstance().onAppQuit(act);
		}
		Log.v("test_activity_history",
				"Application removeActivity:" + act.getClass().toString());
	}

	// 清除所有activity
	public void finishAllActivity() {
		Log.v("test_activity_history", "Application finishAllActivity");
		for (int i = 0; i < activityHistory.size(); i++) {

			Log.v("test_activity_history", "Application finishAllActivity--->"
					+ activityHistory.get(i).getClass().toString());
			activityHistory.get(i).finish();
		}
		// Read before clear(). An empty list leaves it false, so no quit is reported later.
		quitPending = activityHistory.size() > 0;
		activityHistory.clear();
	}

	// 清除除当前之外的所有activity
	public void finishAllPauseActivity() {
		Log.v("test_activity_history",
				"Application finishAllPauseActivity");
		// Finishes from the oldest end until one entry remains, keeping the most recently added
		// activity.
		while (activityHistory.size() > 1) {
			Log.v("test_activity_history",
					"Application finishAllPauseActivity--->"
							+ activityHistory.get(0).getClass().toString());
			activityHistory.get(0).finish();
			activityHistory.remove(0);
		}
		Log.v("test_activity_history",
				"Application finishAllPauseActivity--->"
						+ activityHistory.get(0).getClass().toString());
	}
	
	public int activityNum()
	{
		return activityHistory.size();
	}

 

}
