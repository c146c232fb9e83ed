/*
 * Shows a phone top-up screen: onCreate inflates an amount-options layout into RllAmountOptions
 * and fills its container with one ArbitraryAmountView. It then reads the phone number and name
 * from the launching intent and displays them. The title-bar buttons are looked up only by
 * initTitle. onResume changes the account button icon only after that lookup has assigned
 * BtnAccountMag.
 */
package com.alderel.recharegeable.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.base.HttpActivity;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.utils.StringUtils;
import com.alderel.recharegeable.market.view.ArbitraryAmountView;

public class PhoneRechargeActivity extends HttpActivity{

	private static final String TAG = "PhoneRechargeActivity";

	//标题栏控件
	protected Button BtnBackSudoku;
	protected Button BtnTitleBack;
	protected Button BtnAccountMag;
	protected TextView TextTitle;
		
	//话费充值布局
	private RelativeLayout RllAmountOptions;
	private RelativeLayout AmountOptionsContainer;	
	private RelativeLayout RllConfirmation;
	private Button BtnPhoneBook;				//打开手机通讯录的按钮
	private TextView TextPhoneNum;				//电话号码
	private TextView TextName;					//电话要充的对象
	
	private String sPhoneNum;					//要充值的电话号码
	private String sName;						//要充值的对象
	

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_recharge);
		RllAmountOptions = (RelativeLayout)findViewById(R.id.RllAmountOptions);
		// Must run after RllAmountOptions is assigned, because it inflates its layout into that
		// view.
		initRllAmountOptions();

        RllConfirmation = (RelativeLayout)findViewById(R.id.RllConfirmation);
        BtnPhoneBook = (Button)findViewById(R.id.BtnPhoneBook);
        TextPhoneNum = (TextView)findViewById(R.id.TextPhoneNum);
        TextName = (TextView)findViewById(R.id.TextName);

        // getExtras is used without a null check, so this screen must be started with an intent
        // that carries extras. If the phoneNum or name key is missing, the value is null and
        // setTextPhoneNumAndName blanks it.
        Bundle data = getIntent().getExtras();
        sPhoneNum = data.getString("phoneNum");
        sName = data.getString("name");
        setTextPhoneNumAndName();
	}
	
	@Override  
    protected void onResume() {  
        super.onResume();  
        
		//账户管理按钮图标替换为红点： 账户信息完整度未达标（未填写昵称或未绑定手机）
		if (BtnAccountMag != null) {
			// Reached only after initTitle has assigned BtnAccountMag. User type 1 keeps the
			// regular icon, and every other value shows the completeinfo drawable.
			if (AccountInfo.getUserType(this) != 1) {
				BtnAccountMag.setBackgroundResource(R.drawable.title_completeinfo);
			} else {
				BtnAccountMag.setBackgroundResource(R.drawable.title_accmag);
			}
		}
    }  
	
	/**
	 * 将电话号码和对象的姓名显示到页面
	 */
	public void setTextPhoneNumAndName() {
		// A value that StringUtils.isEmpty reports as empty is replaced with "", so both fields
		// hold a displayable string afterwards.
		if (StringUtils.isEmpty(sPhoneNum)) {
			sPhoneNum = "";
		}
		TextPhoneNum.setText(sPhoneNum);
		
		if (StringUtils.isEmpty(sName)) {
			sName = "";
		}
		TextName.setText(sName);
	}
	
	
	protected void initTitle() {
		TextTitle = (TextView)findViewById(R.id.TextTitle);
    	BtnBackSudoku = (Button)findViewById(R.id.BtnBackSudoku);
    	BtnTitleBack = (Button)findViewById(R.id.BtnTitleBack);
    	BtnAccountMag = (Button)findViewById(R.id.BtnAccountMag);

    	TextTitle.setText(R.string.phonerecharge);
		BtnTitleBack.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
			}
		});
		
		BtnAccountMag.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	public void initRllAmountOptions() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Passing RllAmountOptions as the root attaches the inflated layout to it. That is why the
		// activity-level findViewById below can find AmountOptionsContainer.
		mInflater.inflate(R.layout.rll_amountoptions, RllAmountOptions);
		AmountOptionsContainer = (RelativeLayout)findViewById(R.id.AmountOptionsContainer);
		
		//先把AmountOptionsContainer中的子view全部移除
		AmountOptionsContainer.removeAllViews();
		
		//任意额view：上限500，最小面额1
		ArbitraryAmountView arbitraryAmountView = new ArbitraryAmountView(this,
				500.0, 1.0);
		// The container ends up with exactly this one child, whatever the inflated layout
		// declared, because removeAllViews ran first.
		AmountOptionsContainer.addView(arbitraryAmountView);
	}
	
	public void initRllConfirmation() {
		
	}
	
	

}
