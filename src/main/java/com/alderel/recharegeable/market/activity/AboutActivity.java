/*
 * Shows an about screen with a version line and a title bar whose back button closes the screen
 * and whose account button opens AccountMgActivity. onCreate binds the title views through
 * initTitle before onResume runs, and onResume then picks the account button's background from the
 * stored user type.
 */
package com.alderel.recharegeable.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.appdata.SystemData;
import com.alderel.recharegeable.market.base.BaseActivity;
import com.alderel.recharegeable.market.constant.AccountInfo;

public class AboutActivity extends BaseActivity {

	private static final String TAG = "AboutActivity";
	protected TextView TextTitle;
	protected Button BtnBackSudoku;// 返回
	protected Button BtnTitleBack;// 返回
	protected Button BtnAccountMag;// 账号
	private TextView tvVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initTitle();
		tvVersion = (TextView) findViewById(R.id.textView3);
		// Appends to the layout's existing label instead of replacing it, so the label stays
		// first; for example version 2.1, code 15 and channel X give the label followed by
		// "2.1_15(X)".
		tvVersion.setText(tvVersion.getText() + SystemData.getVersion(this)
				+ "_" + SystemData.getVersionCode(this) + "("
				+ SystemData.getChannelCode(this) + ")");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (BtnAccountMag != null) {
			// A user type other than 1 gets the complete-info background and type 1 the
			// account-management one; this runs on every resume, so a type changed on another
			// screen shows on return.
			if (AccountInfo.getUserType(this) != 1) {
				BtnAccountMag
						.setBackgroundResource(R.drawable.title_completeinfo);
			} else {
				BtnAccountMag.setBackgroundResource(R.drawable.title_accmag);
			}
		}
	}

	protected void initTitle() {
		TextTitle = (TextView) findViewById(R.id.TextTitle);
		this.BtnBackSudoku = (Button) findViewById(R.id.BtnBackSudoku);
		this.BtnTitleBack = (Button) findViewById(R.id.BtnTitleBack);
		this.BtnAccountMag = (Button) findViewById(R.id.BtnAccountMag);
		TextTitle.setText(R.string.more_about);
		BtnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		BtnAccountMag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this,
						AccountMgActivity.class);
				startActivity(intent);
			}
		});
	}

}
