/*
 * Receives push messages as service start commands, records each receipt with Statistic, and turns
 * each allowed message into a system notification whose tap relaunches the app through
 * WelcomeActivity. The service is sticky and never bound. actionStart only starts it; messages
 * must arrive with ACTION_MESSAGE. Whether to show a message is decided from PushData's switches
 * and payingFlag at the moment it arrives, so a message that arrives during a payment is dropped,
 * not queued.
 */
package com.alderel.recharegeable.market.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.activity.WelcomeActivity;
import com.alderel.recharegeable.market.statistic.Statistic;
import com.alderel.recharegeable.market.statistic.StatisticConstant;

import java.io.FileOutputStream;

/**
 * Push client service. A message arrives as an ACTION_MESSAGE intent whose extras hold msgid,
 * pushtype, title, content, jump, url and type; it is shown as a notification that opens
 * WelcomeActivity with the same extras, unless the push switches turn it off or a payment is
 * running. Type "1" is a bill message, any other a promotion.
 */
public class PushService extends Service {
	private static final String TAG = "PushService";
	public static final String ACTION_START = "com.alderel.recharegeable.market.push.START";
	public static final String ACTION_MESSAGE = "com.alderel.recharegeable.market.push.MESSAGE";
	public static final String APPID_FILE = "push_appid";

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, PushService.class);
		intent.setAction(ACTION_START);
		context.startService(intent);
	}

	/** 把应用ID写入文件，供推送客户端读取 */
	public static void getAppIDWriteToFile(Context context) {
		try {
			// MODE_PRIVATE overwrites the file on every call, so it holds only the current package
			// name as UTF-8 bytes.
			FileOutputStream fos = context.openFileOutput(APPID_FILE, Context.MODE_PRIVATE);
			fos.write(context.getPackageName().getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent, and ACTION_START carries no message. Only an
		// ACTION_MESSAGE intent that has extras is handled.
		if (intent != null && ACTION_MESSAGE.equals(intent.getAction()) && intent.getExtras() != null) {
			onMessage(intent.getExtras());
		}
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	private void onMessage(Bundle data) {
		String msgid = data.getString("msgid");
		// 收到推送
		Statistic.getInstance().onPushEvent(this, StatisticConstant.ID_EVENT_RECIEVE_PUSH, msgid);
		// Only type "1" uses the bill switch; any other value, including null, uses the promotion
		// switch.
		boolean typeOn = "1".equals(data.getString("type")) ? PushData.getBillPushStatus(this)
				: PushData.getPromotionPushStatus(this);
		if (!PushData.getPushStatus(this) || !typeOn || PushData.payingFlag) {
			Log.v(TAG, "push not shown, msgid=" + msgid);
			return;
		}
		// The notification id and the PendingIntent request code both come from msgid's hash, so a
		// repeated msgid replaces its earlier notification. A null msgid uses 0, which all such
		// messages share.
		int id = msgid == null ? 0 : msgid.hashCode();
		// The flag is added to the extras that are copied into the launch intent, marking the
		// launch as coming from a notification.
		data.putBoolean("isPushToDestination", true);
		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.putExtras(data);
		// Extras are not part of PendingIntent matching, so a distinct action per msgid keeps
		// different messages from sharing one PendingIntent. FLAG_UPDATE_CURRENT refreshes the
		// extras when the same msgid arrives again.
		intent.setAction("newmessage" + msgid);
		PendingIntent pi = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// setAutoCancel removes the notification when it is tapped, and DEFAULT_ALL adds the
		// default sound, vibration and lights.
		Notification n = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(data.getString("title"))
				.setContentText(data.getString("content"))
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.getNotification();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, n);
		// 推送已显示
		Statistic.getInstance().onPushEvent(this, StatisticConstant.ID_EVENT_PUSH_BACKGROUND, msgid);
	}
}
