/*
 * Asks the home-screen launcher, by broadcast, to add a shortcut that starts a named activity of
 * the app with the given action and the launcher category.
 */
package com.alderel.recharegeable.market.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

public class ShortcutUtils {

	/**
	 * 在桌面创建快捷方式。className相对于packageName，如"activity.WelcomeActivity"。
	 */
	public static void createShortcut(Activity act, String action, String packageName,
			String className, int labelRes, int iconRes) {
		Intent launch = new Intent(action);
		launch.setClassName(packageName, packageName + "." + className);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, act.getString(labelRes));
		// duplicate=false asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		// The icon is passed as a resource reference, which the launcher resolves in this app's
		// package.
		Parcelable icon = Intent.ShortcutIconResource.fromContext(act, iconRes);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		act.sendBroadcast(shortcut);
	}
}
