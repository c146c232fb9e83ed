/*
 * Stand-in for the Alipay payment SDK (com.alipay.android.app.sdk.AliPay); it replaces the wallet
 * and pays nothing. pay answers at once with the SDK's result string
 * resultStatus={..};memo={..};result={..}. The status is 6001 (cancelled, unpaid) unless a test
 * sets another one (9000 paid, 4000 failed, 8000 processing) with setResultStatus.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	private static String resultStatus = "6001";

	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	/**
	 * Both arguments are dropped, while the real SDK opens its payment screens over this activity.
	 */
	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		String memo = "9000".equals(resultStatus) ? "支付成功" : "6001".equals(resultStatus) ? "用户中途取消" : "支付失败";
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + orderInfo + "}";
	}
}
