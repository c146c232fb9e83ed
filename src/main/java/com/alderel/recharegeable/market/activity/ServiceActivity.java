/*
 * Shows a customer-service screen that takes the phone number and email from the launching
 * intent's extras, shows the number under a service label, and opens the dialer with that number
 * when the call button is tapped. The account button's icon is refreshed by user type each time
 * the screen comes to the foreground.
 */
package com.alderel.recharegeable.market.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.base.BaseActivity;
import com.alderel.recharegeable.market.constant.AccountInfo;

public class ServiceActivity extends BaseActivity {

	private static final String TAG = "ServiceActivity";
	protected TextView TextTitle;// 标题
	protected TextView textPhone;// 客服电话
	protected Button BtnTitleBack;// 返回键
	protected Button BtnAccountMag;
	protected Button phonetbtn;
	protected Button BtnBackSudoku;

	private String phone;
	private String email;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry extras; getExtras returns null without them, and
		// getString would then throw.
		Bundle data = getIntent().getExtras();
		phone = data.getString("phone");
		email = data.getString("email");
		setContentView(R.layout.service);
		/** 初始化标题部分 */
		initTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Done in onResume rather than initTitle, so the icon follows user-type changes made while
		// this screen was in the background.
		if (BtnAccountMag != null) {
			if (AccountInfo.getUserType(this) != 1) {
				BtnAccountMag.setBackgroundResource(R.drawable.title_completeinfo);
			} else {
				BtnAccountMag.setBackgroundResource(R.drawable.title_accmag);
			}
		}
	}

	/** 初始化标题部分 */
	protected void initTitle() {
		TextTitle = (TextView) findViewById(R.id.TextTitle);
		BtnBackSudoku = (Button) findViewById(R.id.BtnBackSudoku);
		BtnTitleBack = (Button) findViewById(R.id.BtnTitleBack);
		BtnAccountMag = (Button) findViewById(R.id.BtnAccountMag);
		phonetbtn = (Button) findViewById(R.id.service_call);
		textPhone = (TextView) findViewById(R.id.timetext);
		textPhone.setText(getResources().getString(R.string.service_c) + phone);
		TextTitle.setText(R.string.more_service);
		/** 返回按钮 */
		BtnTitleBack.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/** 账号管理按钮 */
		BtnAccountMag.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** 跳转到AccountMgActivity */
				Intent intent = new Intent(ServiceActivity.this, AccountMgActivity.class);
				ServiceActivity.this.startActivity(intent);
			}
		});

		phonetbtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the number in the dialer; the user still places the
				// call, so no call permission is needed.
				Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		});
	}
}
