/*
 * Hosts a payment page in a CustomWebView and reports the outcome to the caller. Callers use
 * startActivity, which launches it for a result with REQ_CODE. The activity finishes through
 * close, which sets RLT_CODE and a pay_result extra of cancel, success or fail. The web view
 * reports back through the handler: MSG_REFRESH swaps in a tap-to-retry layout and MSG_NONET
 * raises a retry dialog. The page reports the payment through jsSetPayResult, which is exposed
 * under JS_NAME.
 */
package com.alderel.recharegeable.market.activity;

import android.app.Activity;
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
import com.alderel.recharegeable.market.utils.StringUtils;
import com.alderel.recharegeable.market.view.CustomWebView;

public class CFTPayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code used by startActivity, and result code set by close. The caller gets RLT_CODE
	 * for every outcome and must read pay_result to tell them apart.
	 */
	public static final int REQ_CODE = 100;
	public static final int RLT_CODE = 200;
	public static final String TAG = "CFTPayActivity";
	public static final String JS_NAME = "payObject";

	private static final int MSG_INIT = 0;
	private static final String URL = "url";

	private String entryUrl;
	private LinearLayout container;
	private CustomWebView mWebView;
	private Button btnAccount;
	private Button btnBack;
	private TextView tvTitle;
	private View layout_refresh;
	private View layout_title;
	private PromtDialog noNetWorkDialog;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_INIT:
				init();
				break;
			case CustomWebView.MSG_REFRESH:
				showRefresh();
				break;
			case CustomWebView.MSG_NONET:
				showNoNetworkDialog("提示", "请检查网络是否开启");
				break;
			}
		}
	};

	/**
	 * An empty url only shows a toast and starts nothing.
	 */
	public static void startActivity(Activity activity, String url) {

		if (StringUtils.isEmpty(url)) {
			Toast.makeText(activity, "url不能为空", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(activity, CFTPayActivity.class);
			intent.putExtra(URL, url);

			activity.startActivityForResult(intent, REQ_CODE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lifeservice);
		initRefreshPage("财付通");
		entryUrl = getIntent().getStringExtra(URL);
		if (StringUtils.isEmpty(entryUrl)) {
			showToast("url 不能为 null");
		} else {
			// init is deferred through the handler, so the web view is created after onCreate
			// returns.
			handler.sendEmptyMessage(MSG_INIT);
		}
	}

	private void initRefreshPage(String title) {
		layout_title = findViewById(R.id.cstm_title);
		layout_refresh = findViewById(R.id.layout_refresh);
		container = (LinearLayout) findViewById(R.id.container);

		btnAccount = (Button) findViewById(R.id.BtnAccountMag);
		btnBack = (Button) findViewById(R.id.BtnTitleBack);
		tvTitle = (TextView) findViewById(R.id.TextTitle);
		tvTitle.setText(title);
		btnAccount.setVisibility(View.INVISIBLE);
		btnBack.setOnClickListener(this);
		layout_refresh.setOnClickListener(this);

		// The title bar and refresh layout start hidden. showRefresh makes them visible when the
		// web view sends MSG_REFRESH.
		layout_title.setVisibility(View.GONE);
		layout_refresh.setVisibility(View.GONE);

	}

	private void init() {

		// The web view is given the handler, so its MSG_REFRESH and MSG_NONET messages reach
		// handleMessage.
		mWebView = new CustomWebView(this, handler);
		mWebView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		// Exposes this activity to page scripts as payObject; this is how jsSetPayResult is
		// reached.
		mWebView.setJsInterface(this, JS_NAME);
		container.addView(mWebView);
		mWebView.setCurUrl(entryUrl);
		mWebView.loadUrl(entryUrl);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flage = false;
		// Back always finishes with pay_result cancel. The title back button and the dialog's
		// cancel button call this with a null event, which this branch never reads.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close("cancel");
			flage = true;
		} else {
			flage = super.onKeyDown(keyCode, event);
		}
		return flage;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is removed from its parent before destroy. It is null when no url was given,
		// because init never ran.
		if (mWebView != null) {
			container.removeView(mWebView);
			mWebView.destroy();
		}
	}

	public void close(String rlt) {

		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("pay_result", rlt);
		intent.putExtras(data);
		setResult(RLT_CODE, intent);
		finish();

	}

	/**
	 * "true" maps to success and any other text maps to fail. close is posted to the handler
	 * because script bridge calls arrive off the main thread.
	 */
	public void jsSetPayResult(String pay_result, String price) {
		final String rlt = pay_result.equals("true") ? "success" : "fail";
		handler.post(new Runnable() {

			@Override
			public void run() {
				close(rlt);

			}
		});

	}

	private void showToast(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	public void showRefresh() {
		mWebView.setVisibility(View.GONE);
		layout_title.setVisibility(View.VISIBLE);
		layout_refresh.setVisibility(View.VISIBLE);
	}

	private void showNoNetworkDialog(String title, String content) {
		// The dialog is built once and then reused. Retry reloads the current url; Cancel ends
		// with cancel.
		if (null == noNetWorkDialog) {
			noNetWorkDialog = PromtDialog.getPromtDialog(this);
			noNetWorkDialog.setDialogTitleText(title);
			noNetWorkDialog.setDialogContentText(content);
			noNetWorkDialog.setDialogLeftButtonText("取消");
			noNetWorkDialog
					.setDialogLeftButtonOnclickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							noNetWorkDialog.dismiss();
							onKeyDown(KeyEvent.KEYCODE_BACK, null);
						}
					});
			noNetWorkDialog.setDialogRightButtonText("重试");
			noNetWorkDialog
					.setDialogRightButtonOnclickListener(new View.OnClickListener() {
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_refresh:
			// Tapping the refresh layout reverses showRefresh, clears the old page and reloads the
			// current url.
			layout_title.setVisibility(View.GONE);
			layout_refresh.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.clearView();
			mWebView.reconnectionCurrentRul();
			break;
		case R.id.BtnTitleBack:
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		}

	}

}
