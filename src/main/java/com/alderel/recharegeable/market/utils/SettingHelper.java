/*
 * Turns off over-scroll on any object by reflectively calling each public method named
 * setOverScrollMode with 2; objects without one are left unchanged, and invocation errors are only
 * printed.
 */
package com.alderel.recharegeable.market.utils;

import java.lang.reflect.Method;

/**
 * 配置的辅助类
 */
public class SettingHelper {

	private static final int OVER_SCROLL_NEVER = 2;

	public static void setNoScroll(Object obj) {

		Method[] methords = obj.getClass().getMethods();

		for (int i = 0; i < methords.length; i++) {
			if (methords[i].getName().equals("setOverScrollMode")) {
				try {
					methords[i].invoke(obj, OVER_SCROLL_NEVER);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
