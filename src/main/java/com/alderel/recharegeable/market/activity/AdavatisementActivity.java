/*
 * Hosts a CustomWebView page whose URL and title come from the static PushData when it is opened
 * by a push message, or else from the intent extras set by startActivity. onCreate reads them,
 * binds the title bar, then posts MSG_INIT so the web view is built and loaded from the handler,
 * which also receives the web view's refresh and no-network messages. A tap-to-refresh layout and
 * a retry dialog both reload the current URL. Back, whether from the key, the title button or the
 * dialog's cancel, closes the screen and, for a push received while the app was not running, also
 * opens phone recharge.
 */
package com.alderel.recharegeable.market.activity;

import android.annotation.SuppressLint;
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
import com.alderel.recharegeable.market.push.PushData;
import com.alderel.recharegeable.market.utils.StringUtils;
import com.alderel.recharegeable.market.utils.UISetHelper;
import com.alderel.recharegeable.market.view.CustomWebView;

/**
 * 生活服务页面
 *
 */
public class AdavatisementActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = "AdavatisementActivity";
	private String entryUrl;
	private String title;

	private LinearLayout container;
	private TextView tvTitle;
	private Button btnAccount;
	private Button btnBack;
	private CustomWebView mWebView;
	private View layout_refresh;
	private View layout_title;
	/**
	 * Together with recvPushAppRunFlag, decides what the back key does.
	 */
	private Boolean isPush = false;

	protected static final String URL = "url";
	protected static final String TITLE = "title";

	private PromtDialog noNetWorkDialog;
	private Boolean recvPushAppRunFlag = false;
	
	/**
	 * 启动生活服务页面
	 *
	 * @param context Context
	 * @param url 链接
	 * @param title 标题
	 */
	public static void startActivity(Context context, String url, String title) {
		// If either value is empty, a toast is shown and nothing starts, so a launch through here
		// always carries a non-empty URL and title.
		if ((StringUtils.isEmpty(url)) || (StringUtils.isEmpty(title))) {
			Toast.makeText(context, "url和title不能为 null", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(context, AdavatisementActivity.class);
			intent.putExtra(URL, url);
			intent.putExtra(TITLE, title);
			context.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lifeservice);
		//判断是否为推送的消息
		if(PushData.isFromPush){
			// Copies the title, URL and app-running flag out of the shared static PushData before
			// iniPushData is called on it.
			isPush = true;
			 recvPushAppRunFlag = PushData.recvPushAppRunFlag;
			 title =PushData.title;
			 entryUrl=PushData.url;
			 PushData.iniPushData();
		}else{
			Intent intent = getIntent();
			entryUrl = intent.getStringExtra(URL);
			title = intent.getStringExtra(TITLE);
		}
		initRefreshPage(title);
		// init runs when the handler processes MSG_INIT, after onCreate returns.
		handler.sendEmptyMessage(MSG_INIT);

	}

	private void initRefreshPage(String title) {
		layout_title = findViewById(R.id.cstm_title);
		layout_refresh = findViewById(R.id.layout_refresh);
		container = (LinearLayout) findViewById(R.id.container);
		btnAccount = (Button) findViewById(R.id.BtnAccountMag);
		btnBack = (Button) findViewById(R.id.BtnTitleBack);
		tvTitle = (TextView) findViewById(R.id.TextTitle);
		tvTitle.setText(title);
		//控制是否显示帐户
		UISetHelper.showBtnAccountMg(btnAccount);
		btnAccount.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		layout_refresh.setOnClickListener(this);
		// Starts hidden; showRefresh reveals it in place of the web view.
		layout_refresh.setVisibility(View.GONE);
	}

	/**
	 * CustomWebView's MSG_REFRESH and MSG_NONET share this handler's switch, so they must differ
	 * from 0, or the duplicate case labels fail to compile.
	 */
	private static final int MSG_INIT = 0;

	/**
	 * 处理初始化、刷新页面和网络断开提示
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_INIT: {
				init();
				break;
			}
				case CustomWebView.MSG_REFRESH :{
					showRefresh();
					break;
				}
				case CustomWebView.MSG_NONET :{
					showNoNetworkDialog("提示", "请检查网络是否开启");
					break;
				}
			}
		}
	};
	/**
	 * 初始化,加载url
	 */
	private void init() {
		mWebView = new CustomWebView(this, handler);
		mWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// Added before the view is attached and the URL is loaded, so a subclass's JS interface is
		// present for the first page.
		setJsInterface(mWebView, handler);
		container.addView(mWebView);
		mWebView.setCurUrl(entryUrl);
		mWebView.loadUrl(entryUrl);
	}

	/** 页面的JS接口，由子类添加 */
	protected void setJsInterface(CustomWebView webView, Handler handler) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//捕捉返回键，关闭页面；若为push消息且应用未在运行，则再进入手机充值页面。
		boolean flag = true;
		// The back key is always consumed by returning true; other keys fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isPush) {
				if(recvPushAppRunFlag){
					this.finish();
				}else{
					this.finish();
					MainActivity.goToPhoneRecharge(this);
				}
			} else {
				this.finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void showRefresh() {
		mWebView.setVisibility(View.GONE);
		layout_refresh.setVisibility(View.VISIBLE);
	}

	private void showNoNetworkDialog(String title, String content) {
		// Built once and reused; later no-network messages only show it again.
		if (noNetWorkDialog == null) {
			noNetWorkDialog = PromtDialog.getPromtDialog(this);
			noNetWorkDialog.setDialogTitleText(title);
			noNetWorkDialog.setDialogContentText(content);
			noNetWorkDialog.setDialogLeftButtonText("取消");
			noNetWorkDialog
					.setDialogLeftButtonOnclickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							noNetWorkDialog.dismiss();
							// The null event is fine here because onKeyDown's back branch never
							// reads it.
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
			case R.id.layout_refresh: {
				layout_refresh.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				// Clears the old content before reloading the current URL.
				mWebView.clearView();
				mWebView.reconnectionCurrentRul();
				break;
			}
			case R.id.BtnTitleBack: {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
				break;
			}

			case R.id.BtnAccountMag: {
				Intent intent = new Intent(this, AccountMgActivity.class);
				startActivity(intent);
				break;
			}

		}

	}
}
