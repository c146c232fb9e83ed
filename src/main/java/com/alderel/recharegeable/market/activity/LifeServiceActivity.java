package com.alderel.recharegeable.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.recharegeable.market.R;
import com.alderel.recharegeable.market.base.BaseActivity;
import com.alderel.recharegeable.market.dialog.PromtDialog;
import com.alderel.recharegeable.market.html.JsLifeService;
import com.alderel.recharegeable.market.utils.StringUtils;
import com.alderel.recharegeable.market.utils.UISetHelper;
import com.alderel.recharegeable.market.view.CustomWebView;

/**
 * 生活服务页面（九宫格中的Html5功能），页面通过 myObject 调用 JsLifeService
 */
public class LifeServiceActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "LifeServiceActivity";
	private static final String URL = "url";
	private static final String TITLE = "title";
	private static final int MSG_INIT = 0;

	private String entryUrl;
	private LinearLayout container;
	private View layout_refresh;
	private CustomWebView mWebView;
	private PromtDialog noNetWorkDialog;

	public static void startActivity(Context context, String url, String title) {
		if ((StringUtils.isEmpty(url)) || (StringUtils.isEmpty(title))) {
			Toast.makeText(context, "url和title不能为 null", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(context, LifeServiceActivity.class);
			intent.putExtra(URL, url);
			intent.putExtra(TITLE, title);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lifeservice);
		entryUrl = getIntent().getStringExtra(URL);
		((TextView) findViewById(R.id.TextTitle)).setText(getIntent().getStringExtra(TITLE));
		Button btnAccount = (Button) findViewById(R.id.BtnAccountMag);
		UISetHelper.showBtnAccountMg(btnAccount);
		btnAccount.setOnClickListener(this);
		findViewById(R.id.BtnTitleBack).setOnClickListener(this);
		container = (LinearLayout) findViewById(R.id.container);
		layout_refresh = findViewById(R.id.layout_refresh);
		layout_refresh.setOnClickListener(this);
		layout_refresh.setVisibility(View.GONE);
		handler.sendEmptyMessage(MSG_INIT);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT:
				mWebView = new CustomWebView(LifeServiceActivity.this, handler);
				mWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
				mWebView.setJsInterface(new JsLifeService(LifeServiceActivity.this, mWebView, handler), JsLifeService.NAME);
				container.addView(mWebView);
				mWebView.setCurUrl(entryUrl);
				mWebView.loadUrl(entryUrl);
				break;
			case CustomWebView.MSG_REFRESH:
				mWebView.setVisibility(View.GONE);
				layout_refresh.setVisibility(View.VISIBLE);
				break;
			case CustomWebView.MSG_NONET:
				showNoNetworkDialog();
				break;
			}
		}
	};

	private void showNoNetworkDialog() {
		if (noNetWorkDialog == null) {
			noNetWorkDialog = PromtDialog.getPromtDialog(this);
			noNetWorkDialog.setDialogTitleText("提示");
			noNetWorkDialog.setDialogContentText("请检查网络是否开启");
			noNetWorkDialog.setDialogLeftButtonText("取消");
			noNetWorkDialog.setDialogLeftButtonOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					noNetWorkDialog.dismiss();
					finish();
				}
			});
			noNetWorkDialog.setDialogRightButtonText("重试");
			noNetWorkDialog.setDialogRightButtonOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					noNetWorkDialog.dismiss();
					mWebView.reconnectionCurrentRul();
				}
			});
		}
		noNetWorkDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_refresh:
			layout_refresh.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.clearView();
			mWebView.reconnectionCurrentRul();
			break;
		case R.id.BtnTitleBack:
			finish();
			break;
		case R.id.BtnAccountMag:
			startActivity(new Intent(this, AccountMgActivity.class));
			break;
		}
	}
}
