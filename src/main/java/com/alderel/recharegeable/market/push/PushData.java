/*
 * Keeps the push message being opened, and app-state flags, in static fields shared across the
 * app; the push on/off switches live in shared preferences. setPushData copies a notification's
 * extras in and marks the launch as coming from a push. PushGoToDestination picks the screen from
 * the jump and url fields. iniPushData clears everything once the message has been handled. Each
 * switch reads as on unless its stored value is exactly "false".
 */
package com.alderel.recharegeable.market.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alderel.recharegeable.market.activity.AdavatisementActivity;
import com.alderel.recharegeable.market.activity.AppRecommendActivity;
import com.alderel.recharegeable.market.activity.BalanceCardInfoActivity;
import com.alderel.recharegeable.market.activity.BalanceShakeActivity;
import com.alderel.recharegeable.market.activity.MainActivity;
import com.alderel.recharegeable.market.activity.XListViewActivity;
import com.alderel.recharegeable.market.utils.SPFSUtils;
import com.alderel.recharegeable.market.utils.StringUtils;

/**
 * The push message being opened (extras of the notification intent) and the push switches. The
 * target screen reads the message and then calls iniPushData.
 */
public class PushData {
	/**
	 * The preference file name shared by the three push switches.
	 */
	private static final String SETTING = "PUSH_SETTING";

	/** 程序已运行（闪屏之后） */
	public static boolean appRunFlag = false;
	/** 正在支付 */
	public static boolean payingFlag = false;
	/** 当前由推送通知启动 */
	public static boolean isFromPush = false;
	/** 收到推送点击时程序是否已在运行 */
	public static boolean recvPushAppRunFlag = false;

	public static String msgid = "";
	public static String pushtype = "";
	public static String title = "";
	public static String content = "";
	public static String jump = "";
	public static String url = "";
	public static String type = "";

	/**
	 * Bundle.getString returns null for a missing key, so after this call the fields can be null
	 * rather than empty. The comparisons in PushGoToDestination put the literal first, which keeps
	 * a null field from throwing.
	 */
	public static void setPushData(Bundle bundle) {
		msgid = bundle.getString("msgid");
		pushtype = bundle.getString("pushtype");
		title = bundle.getString("title");
		content = bundle.getString("content");
		jump = bundle.getString("jump");
		url = bundle.getString("url");
		type = bundle.getString("type");
		isFromPush = true;
	}

	public static void setRecvPushAppRunFlag(boolean flag) {
		recvPushAppRunFlag = flag;
	}

	public static void iniPushData() {
		isFromPush = false;
		recvPushAppRunFlag = false;
		msgid = "";
		pushtype = "";
		title = "";
		content = "";
		jump = "";
		url = "";
		type = "";
	}

	/** 打开推送消息的目的界面：订单列表、应用推荐、话费查询或网页，其他进入主界面 */
	public static void PushGoToDestination(Activity act) {
		Intent intent;
		// Jump values are checked in order, and url is used only when jump matches none of them.
		// For example, jump "applist" with a url still opens AppRecommendActivity.
		if ("orderlist".equals(jump)) {
			intent = new Intent(act, XListViewActivity.class);
		} else if ("applist".equals(jump)) {
			intent = new Intent(act, AppRecommendActivity.class);
		} else if ("balance".equals(jump)) {
			// With no saved SIM brand, the user goes to the card-info screen first; otherwise the
			// user goes straight to the balance screen.
			if (StringUtils.isEmpty(SPFSUtils.getValue(act, "SIM_SAVEDATA", "SIM_SAVEBRAND"))) {
				intent = new Intent(act, BalanceCardInfoActivity.class);
			} else {
				intent = new Intent(act, BalanceShakeActivity.class);
			}
		} else if (!StringUtils.isEmpty(url)) {
			intent = new Intent(act, AdavatisementActivity.class);
		} else {
			// Only this fallback clears the push data before starting. Every other target starts
			// with the fields still set.
			iniPushData();
			intent = new Intent(act, MainActivity.class);
		}
		act.startActivity(intent);
	}

	public static boolean getPushStatus(Context context) {
		// Any stored value other than the string "false" counts as enabled. The setters store
		// "true" or "false" through String.valueOf.
		return !"false".equals(SPFSUtils.getValue(context, SETTING, "push"));
	}

	public static void setPushStatus(Context context, boolean flag) {
		SPFSUtils.putValue(context, SETTING, "push", String.valueOf(flag));
	}

	/**
	 * The bill and promotion switches are separate from the master switch. PushService shows a
	 * message only when the master switch and the switch for the message's type are both on.
	 */
	public static boolean getBillPushStatus(Context context) {
		return !"false".equals(SPFSUtils.getValue(context, SETTING, "bill"));
	}

	public static void setBillPushStatus(Context context, boolean flag) {
		SPFSUtils.putValue(context, SETTING, "bill", String.valueOf(flag));
	}

	public static boolean getPromotionPushStatus(Context context) {
		return !"false".equals(SPFSUtils.getValue(context, SETTING, "promotion"));
	}

	public static void setPromotionPushStatus(Context context, boolean flag) {
		SPFSUtils.putValue(context, SETTING, "promotion", String.valueOf(flag));
	}
}
