/*
 * Shows a notice screen under a title bar. It sets the title text, lets the title back button
 * close the activity, and on every resume picks the account button's background from the stored
 * user type. initTitle runs from onCreate after setContentView, so the views exist before onResume
 * reads them.
 */
package com.alderel.recharegeable.market.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.base.BaseActivity;
import com.alderel.recharegeable.market.constant.AccountInfo;

public class NoticeitemActivity extends BaseActivity {
	
private static final String TAG = "NoticeitemActivity";
	
	protected TextView TextTitle;
	protected Button BtnBackSudoku;
	protected Button BtnTitleBack;
	protected Button BtnAccountMag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticeitem);
		initTitle();
	}
	
	protected void initTitle() {
		TextTitle = (TextView)findViewById(R.id.TextTitle);
		BtnBackSudoku = (Button)findViewById(R.id.BtnBackSudoku);
		BtnTitleBack = (Button)findViewById(R.id.BtnTitleBack);
		BtnAccountMag = (Button)findViewById(R.id.BtnAccountMag);
		
		TextTitle.setText(R.string.admore);
		
		BtnTitleBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		BtnAccountMag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The null check covers onResume running before initTitle has bound the button. User type
		// 1 gets the account-management image and any other value gets the complete-info image, so
		// a user registered on the info screen sees the change on return.
		if(BtnAccountMag != null){
			if(AccountInfo.getUserType(this) != 1){
				BtnAccountMag.setBackgroundResource(R.drawable.title_completeinfo);
			}else{
				BtnAccountMag.setBackgroundResource(R.drawable.title_accmag);
			}
		}
	}
	
}
