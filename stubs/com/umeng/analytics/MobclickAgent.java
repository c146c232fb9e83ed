/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). It keeps only the
 * members the app calls and sends nothing anywhere: each call is written to the local log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.v(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.v(TAG, "onPause " + context.getClass().getSimpleName());
	}

	/**
	 * Umeng's onError turns on reporting of uncaught errors; this stub only logs the call.
	 */
	public static void onError(Context context) {
		Log.v(TAG, "onError");
	}

	public static void onEvent(Context context, String event) {
		Log.v(TAG, "onEvent " + event);
	}
}
