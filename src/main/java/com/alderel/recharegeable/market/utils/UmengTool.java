/*
 * Forwards a named custom event to Umeng's MobclickAgent analytics for the given context.
 */
package com.alderel.recharegeable.market.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengTool {

	/**
	 * Umeng 事件分析
	 * @param c
	 * @param event
	 */
	public static void UmengEvent(Context c,String event){
		MobclickAgent.onEvent(c, event);
	}

}
