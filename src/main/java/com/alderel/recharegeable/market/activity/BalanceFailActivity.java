/*
 * Shows the result screen for a failed balance lookup, offering a jump to phone recharge, a jump
 * to the main grid through MainActivity.goToSudoku, or account management. The back key and the
 * title back button both just finish the activity.
 */
package com.alderel.recharegeable.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.base.BaseActivity;
import com.alderel.recharegeable.market.utils.UISetHelper;

public class BalanceFailActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = "BalanceResultActivity";
	private Button btnGoAccount;
	private TextView tvTitle;
	private Button btnBack;
	private Button btnCharge;
	private Button btnOther;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_balance_fail);
		
		btnBack = (Button) findViewById(R.id.BtnTitleBack);
		btnGoAccount = (Button) findViewById(R.id.BtnAccountMag);
		UISetHelper.showBtnAccountMg(btnGoAccount);
		tvTitle = (TextView) findViewById(R.id.TextTitle);
		btnCharge = (Button) findViewById(R.id.btnCharge);
		btnOther = (Button) findViewById(R.id.btnOther);
		initData();
	}

	private void initData() {
		tvTitle.setText(R.string.balance_title);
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
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is consumed here and handled the same way as the title back button; other keys go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Navigates through MainActivity without finishing this activity.
	 */
	private void onBtnOther(){
		MainActivity.goToSudoku(this);
	}
	
	private void onBtnCharge(){
		// Like onBtnOther, this leaves this activity in place after navigating.
		MainActivity.goToPhoneRecharge(this);
	}
	
	private void onBtnAccountManagement() {
		Intent intent = new Intent(this, AccountMgActivity.class);
		startActivity(intent);
	}
	
	private void goBack(){
		this.finish();
	}
}
