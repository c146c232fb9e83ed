/*
 * Small UI helpers. One picks the title bar's right-hand button image from the stored user type
 * and always makes the button visible. The other hides the soft keyboard for whichever view has
 * focus in an activity.
 */
package com.alderel.recharegeable.market.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.constant.AccountInfo;

/**
 * @describe 控件赋值
 */
public class UISetHelper {
	/** 设置此标题，右边的按钮属性 */
	public static void showBtnAccountMg(Button btnAccount) {
		// User type 1 gets the account-management image, and any other value gets the
		// complete-info image.
		if (AccountInfo.getUserType(btnAccount.getContext()) != 1) { 
			// 显示完善信息按钮
			btnAccount.setBackgroundResource(R.drawable.title_completeinfo);
		} else {
			// 显示账号管理按钮
			btnAccount.setBackgroundResource(R.drawable.title_accmag);
		}
		btnAccount.setVisibility(View.VISIBLE);
	}
	/** 隐藏键盘 */
	public static void hideSoftKeyBoard(Activity act) {
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = act.getCurrentFocus();
		// getCurrentFocus returns null when nothing is focused, and then there is no window token
		// to hide the keyboard from.
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
