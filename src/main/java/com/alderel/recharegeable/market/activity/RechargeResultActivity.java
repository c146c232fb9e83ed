/*
 * Shows the outcome of a top-up. The launching intent's title extra names the recharge type, and
 * its result extra selects a face image, a headline and a message. Code 1 shows either the phone
 * success details (phone_number, pay_sum) or a Q/card prompt with a clickable link. Codes 2 to 5
 * hide the success layout and show failure, cancel or processing text, using a content extra when
 * one is present. The retry button routes to the recharge screen whose string matches the title.
 * The account button and the links open AccountMgActivity and close this page.
 */
package com.alderel.recharegeable.market.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.base.HttpActivity;
import com.alderel.recharegeable.market.constant.AccountInfo;
import com.alderel.recharegeable.market.utils.StringUtils;

public class RechargeResultActivity extends HttpActivity  {

	private static final String TAG = "RechargeResultActivity";

	private Button BtnGoRecharge;
	private Button BtnGoSudoku;
	private ImageView ImageResult;
	private TextView TextRechargeResult;
	
	//标题栏控件
  	protected Button BtnBackSudoku;
  	protected Button BtnTitleBack;
  	protected Button BtnAccountMag;
  	protected TextView TextTitle;
  	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_result);
		ImageResult=(ImageView)findViewById(R.id.ImageResult);
		TextRechargeResult=(TextView)findViewById(R.id.TextRechargeResult);
		BtnGoRecharge=(Button)findViewById(R.id.BtnGoRecharge);
		BtnGoSudoku=(Button)findViewById(R.id.BtnGoSudoku);
		// initTitle must run before initData, because initData writes to TextTitle.
		initTitle();
		initData();
	}
	
	@Override  
    protected void onResume() {  
        super.onResume();  
        
		//账户管理按钮图标替换为红点： 账户信息完整度未达标（未填写昵称或未绑定手机）
		if (BtnAccountMag != null) {
			// initTitle has already run in onCreate, so BtnAccountMag is set here. User type 1
			// gives the regular icon, and any other value gives the completeinfo drawable.
			if (AccountInfo.getUserType(this) != 1) {
				BtnAccountMag.setBackgroundResource(R.drawable.title_completeinfo);
			} else {
				BtnAccountMag.setBackgroundResource(R.drawable.title_accmag);
			}
		}
    }  
	  
	protected void initTitle() {
		TextTitle = (TextView)findViewById(R.id.TextTitle);
    	BtnBackSudoku = (Button)findViewById(R.id.BtnBackSudoku);
    	// Both back buttons are hidden, so the account button and the two body buttons are the
    	// only ways off this page.
    	BtnBackSudoku.setVisibility(View.GONE);
    	BtnTitleBack = (Button)findViewById(R.id.BtnTitleBack);
    	BtnTitleBack.setVisibility(View.GONE);
    	BtnAccountMag = (Button)findViewById(R.id.BtnAccountMag);
    	BtnAccountMag.setVisibility(View.VISIBLE);
		
    	//显示账户信息
    	BtnAccountMag.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToAccountMag();
			}
		});
	}
	
	/**
	 * 初始化页面上的数据，状况五种情况：
	 * 1、成功 2、失败 3、取消 4、处理中 5、用户取消支付
	 */
	private void initData() {
		// Requires extras on the launching intent, because getExtras is used without a null check.
		Bundle data=getIntent().getExtras();
		//去充值按钮的文字，初始化为传过来的内容
		String title = data.getString("title");
		// Without a title nothing below runs: the buttons get no listeners, and the image and
		// texts stay as laid out.
		if (title!=null) {
			TextTitle.setText(title);
			//设置去炫图按钮监听
			BtnGoSudoku = (Button)findViewById(R.id.BtnGoSudoku);
			BtnGoSudoku.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//去炫图界面
					MainActivity.goToSudoku(RechargeResultActivity.this);
					finish();
				}
			});
			//去充值按钮
			BtnGoRecharge.setText(title);
			BtnGoRecharge.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					String text=BtnGoRecharge.getText().toString();
					// Phone recharge goes through MainActivity.goToPhoneRecharge. Q and card
					// recharge start their activities directly with a slide transition.
					if (text.equals(RechargeResultActivity.this.getString(R.string.phonerecharge))) {
						MainActivity.goToPhoneRecharge(RechargeResultActivity.this);
						finish();
					}else{
						if (text.equals(RechargeResultActivity.this.getString(R.string.qrecharge))) {
							intent.setClass(RechargeResultActivity.this, QRechargeActivity.class);
						}else if (text.equals(RechargeResultActivity.this.getString(R.string.cardrecharge))) {
							intent.setClass(RechargeResultActivity.this, CardRechargeActivity.class);
						}
						startActivity(intent);
						finish();
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					}
				}
			});
			//得到充值结果
			int resultcode = data.getInt("result");
			if (resultcode == 1) {
				//成功
				ImageResult.setBackgroundResource(R.drawable.laughface);
				TextRechargeResult.setText(getResources().getString(R.string.recharge_success_title));
				// Only the phone recharge title reads phone_number and pay_sum; every other title
				// gets the Q/card success prompt.
				if (title.equals(getResources().getString(R.string.phonerecharge))) {
					String phone_number = data.getString("phone_number");
					String pay_sum = data.getString("pay_sum");
					initRechargeSuccessRllText(phone_number,pay_sum);					
				}else{
					initQorCardSuccessRllText();
				}
				
			}else {//失败，取消，处理中，用户取消支付
				//哭脸显示
				ImageResult.setBackgroundResource(R.drawable.cryface);
				LinearLayout rll_success=(LinearLayout)findViewById(R.id.successll);
				rll_success.setVisibility(View.GONE);
				TextView TextContent=(TextView)findViewById(R.id.TextContent);
				// content may be null. Codes 3, 4 and 5 fall back to string resources when it is
				// empty, but code 2 sets it as it is.
				String content = data.getString("content");
				if (resultcode == 4) {
					TextRechargeResult.setText(getResources().getString(R.string.recharge_processing_title));
					if (StringUtils.isEmpty(content)) {
						TextContent.setText(getResources().getString(R.string.recharge_processing_content));
					}else {
						TextContent.setText(content);
					}
				}else if (resultcode == 3) {
					TextRechargeResult.setText(getResources().getString(R.string.recharge_cancle_title));
					if (StringUtils.isEmpty(content)) {
						TextContent.setText(getResources().getString(R.string.recharge_cancle_content));
					}else {
						TextContent.setText(content);
					}
				}else if (resultcode == 5) {
					TextRechargeResult.setText("操作取消");
					if (StringUtils.isEmpty(content)) {
						TextContent.setText(getResources().getString(R.string.recharge_cancle_content));
					}else {
						TextContent.setText(content);
					}
				}else if(resultcode == 2){
					TextRechargeResult.setText(getResources().getString(R.string.recharge_fail_title));
					TextContent.setText(content);
				}
			}
		}
	}
	
	/**
	 * Q币卡充值成功的布局初始化
	 */
	protected void initQorCardSuccessRllText() {
		LinearLayout rll_success=(LinearLayout)findViewById(R.id.successll);
		rll_success.setVisibility(View.GONE);
		
		// Example: cango and successOrder each have 4 characters, so both spans cover indices 4 to
		// 8, exactly the successOrder words.
		TextView textPromtcontent=(TextView)findViewById(R.id.TextContent);
		String cango="您可以去";
		String successOrder="成功订单";
		String promtInfotext=cango+successOrder+"里查看订单详细!";
		SpannableStringBuilder spanstring=new SpannableStringBuilder(promtInfotext);
		spanstring.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				//跳到账户管理
				goToAccountMag();
			}
		}, cango.length(),(cango.length()+successOrder.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan colrRed=new ForegroundColorSpan(Color.RED);
		spanstring.setSpan(colrRed, cango.length(),(cango.length()+successOrder.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textPromtcontent.setText(spanstring);
		// LinkMovementMethod is what lets the ClickableSpan receive taps; without it the text
		// would only be coloured.
		textPromtcontent.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 话费充值成功的布局初始化
	 */
	protected void initRechargeSuccessRllText(String phonenum,String sum) {
		TextView TextContent=(TextView)findViewById(R.id.TextContent);
		TextContent.setVisibility(View.GONE);
		TextView success_phone=(TextView)findViewById(R.id.success_phone);
		// Appends to the label text from the layout, so the phone number follows whatever prefix
		// that TextView already shows.
		success_phone.setText(success_phone.getText().toString()+phonenum);
		TextView success_sum=(TextView)findViewById(R.id.success_sum);
		success_sum.setText(success_sum.getText().toString()+sum+"元");
		TextView success_detial=(TextView)findViewById(R.id.success_detial);
		String accountmag="账户管理";
		// The red span covers the last accountmag.length() characters. For a 10-character label it
		// spans 10 to 14. Taps are handled by the whole TextView, not only the red part.
		String detialtext=success_detial.getText().toString()+accountmag;
		SpannableStringBuilder spanstring_detial=new SpannableStringBuilder(detialtext);
		spanstring_detial.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.error_promt_red)),
				detialtext.length()-accountmag.length(), detialtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		success_detial.setText(spanstring_detial);
		success_detial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳到账户管理
				goToAccountMag();
			}
		});
	}
	
	/**
	 * Finishes this page after starting AccountMgActivity, so leaving account management does not
	 * return to this result.
	 */
	private void goToAccountMag(){
		Intent intent = new Intent(RechargeResultActivity.this, AccountMgActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		finish();
	}
	
}
