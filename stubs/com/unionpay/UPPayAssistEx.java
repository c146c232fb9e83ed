/*
 * Stand-in for the UnionPay payment plugin SDK (com.unionpay.UPPayAssistEx); it replaces the
 * plugin and its bank pages, and pays nothing. startPay opens PayActivity for request 10, which
 * finishes at once with RESULT_OK and extra "pay_result"; that reaches the starting activity's
 * onActivityResult as the plugin's answer would. The answer is "cancel" (unpaid) unless a test
 * sets another one ("success", "fail") with setPayResult.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UPPayAssistEx {

	private static String payResult = "cancel";

	public static void setPayResult(String result) {
		payResult = result;
	}

	/** 0: the plugin is there and was started */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		// This always returns 0 and ignores spId, sysProvider and mode, while the real SDK returns
		// -1 when its plugin is missing.
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("tn", tn);
		activity.startActivityForResult(intent, 10);
		return 0;
	}

	/** The stand-in is always installed, so there is nothing to install. */
	public static void installUPPayPlugin(Context context) {
	}

	public static class PayActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
			finish();
		}
	}
}
