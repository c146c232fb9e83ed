/*
 * Shows a balance reply. The "result" extra from the launching intent is displayed after a 当月余额
 * label, and the buttons lead back, to account management, to phone recharge or to the sudoku
 * screen.
 */
package com.alderel.recharegeable.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.base.BaseActivity;
import com.alderel.recharegeable.market.utils.UISetHelper;

public class BalanceSuccessActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	public static final String TAG = "BalanceResultActivity";

	private TextView tvTitle;
	private TextView tvResult;
	private Button btnBack;
	private Button btnGoAccount;
	private Button btnCharge;
	private Button btnOther;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_succese);
		btnBack = (Button) findViewById(R.id.BtnTitleBack);
		btnGoAccount = (Button) findViewById(R.id.BtnAccountMag);
		UISetHelper.showBtnAccountMg(btnGoAccount);
		tvTitle = (TextView) findViewById(R.id.TextTitle);
		tvResult = (TextView) findViewById(R.id.result);
		btnCharge = (Button) findViewById(R.id.btnCharge);
		btnOther = (Button) findViewById(R.id.btnOther);
		initData();
	}

	private void initData() {
		tvTitle.setText(R.string.balance_title);
		// A missing extra gives null, which the string concatenation displays as "null".
		String rlt = getIntent().getStringExtra("result");
		tvResult.setText("当月余额: " + rlt);
		btnBack.setOnClickListener(this);
		btnGoAccount.setOnClickListener(this);
		btnCharge.setOnClickListener(this);
		btnOther.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCharge:
			onBtnCharge();
			break;
		case R.id.btnOther:
			onBtnOther();
			break;
		case R.id.BtnTitleBack:
			goBack();
			break;
		case R.id.BtnAccountMag:
			onBtnAccountManagement();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * The back key is consumed and finishes the activity, the same as the title back button. Other
	 * keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flage = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			flage = true;
		} else {
			flage = super.onKeyDown(keyCode, event);
		}
		return flage;
	}

	/**
	 * Both shortcuts go through MainActivity's static helpers; this activity does not call finish
	 * here.
	 */
	private void onBtnOther() {
		MainActivity.goToSudoku(this);
	}

	private void onBtnCharge() {
		MainActivity.goToPhoneRecharge(this);
	}

	private void onBtnAccountManagement() {
		Intent i = new Intent(this, AccountMgActivity.class);
		startActivity(i);
	}

	private void goBack() {
		finish();
	}

}
