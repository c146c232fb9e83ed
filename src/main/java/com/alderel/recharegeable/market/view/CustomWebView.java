/*
 * Wraps a WebView so each page load is timed by a NetworkTimer and its outcome is reported through
 * the supplied Handler. The client's onPageStarted sets the loading flag and starts the timer, and
 * onPageFinished clears both. If the timer fires while progress is under 100 and the flag is still
 * set, loading stops and MSG_REFRESH is posted. Loads are refused with MSG_NONET when the network
 * state reads -1, and link clicks are routed back through this view so the last URL can be
 * reloaded.
 */
package com.alderel.recharegeable.market.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alderel.recharegeable.market.html.CustomWebChromeClient;
import com.alderel.recharegeable.market.html.NetworkTimer;
import com.alderel.recharegeable.market.utils.PhoneStateUtils;
import com.alderel.recharegeable.market.utils.SettingHelper;

public class CustomWebView extends WebView {
	public static final String TAG = "CustomWebView";
	/**
	 * The owning Handler receives MSG_REFRESH after a timeout or load error, and MSG_NONET when no
	 * network is found.
	 */
	public static final int MSG_REFRESH = 100;
	public static final int MSG_NONET = 101;
	private Handler handler;
	private Activity activity;
	/**
	 * Read and written only through the synchronized accessors below.
	 */
	private boolean bLoading = false;
	private NetworkTimer netTimer;
	private String current_url;

	private NetworkTimer.TimeoutListener timeOutListener = new NetworkTimer.TimeoutListener() {

		@Override
		public void onTimeout() {
			timeout();
		}
	};

	/**
	 * Cancelling the timer's dialog aborts the load, stops the timer and sends the activity a back
	 * key with a null event.
	 */
	private DialogInterface.OnCancelListener dialogCancleListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			stopLoading();
			netTimer.stop();
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	};

	/**
	 * Clicking the timer's view runs the same steps as cancelling its dialog.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			stopLoading();
			netTimer.stop();
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	};

	public CustomWebView(Activity activity, Handler handler) {
		super(activity);
		this.activity = activity;
		this.handler = handler;
		setVerticalScrollBarEnabled(false);
		SettingHelper.setNoScroll(this);
		getSettings().setDomStorageEnabled(true);
		requestFocus();
		setDownloadListener(new WebViewDownLoadListener());
		setWebChromeClient(new CustomWebChromeClient());
		setClient(new DefaultWebViewClient());
		// The three listeners are field initializers, so they already exist when the timer
		// receives them here.
		netTimer = new NetworkTimer(activity, timeOutListener,
				dialogCancleListener, clickListener);
	}

	public void setJsInterface(Object obj, String objName) {
		// JavaScript is turned on only here, so pages run without it until an interface is
		// registered.
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(obj, objName);
	}

	/** 设置WebViewClient */
	public void setClient(WebViewClient webViewClient) {
		setWebViewClient(webViewClient);
	}

	/**
	 * 设置WebView加载状态
	 */
	public synchronized void setLoadStatus(boolean loadStatus) {
		this.bLoading = loadStatus;
	}

	public synchronized boolean getLoadStatus() {
		return this.bLoading;
	}

	/** 加载开始时 */
	public void onLoadStart() {
		setLoadStatus(true);
		netTimer.start();
	}

	/** 加载结束 */
	public void onLoadStop() {
		setLoadStatus(false);
		netTimer.stop();
	}

	/** 重连当前页面 */
	public void reconnectionCurrentRul() {
		// A network state of -1 counts as no network: the owner is told and nothing loads.
		if (PhoneStateUtils.getNetStates(activity) == -1) {
			handler.sendEmptyMessage(MSG_NONET);
		} else {
			// The flag and timer are set before loading so that a stall is caught even before
			// onPageStarted fires.
			setLoadStatus(true);
			netTimer.start();
			loadUrl(current_url);
		}
	}

	/** 保存当前页面地址 */
	public void setCurUrl(String url) {
		current_url = url;
	}

	public String getCurUrl() {
		return current_url;
	}

	@Override
	public void loadUrl(String url) {
		if (!activity.isFinishing()) {
			if (PhoneStateUtils.getNetStates(activity) == -1) {
				handler.sendEmptyMessage(MSG_NONET);
			} else {
				super.loadUrl(url);
			}
		}
	}

	/** 超时处理 */
	private void timeout() {
		// Both checks must hold, so a timer that fires after onPageFinished has cleared the flag
		// does nothing.
		if ((getProgress() < 100) && getLoadStatus()) {
			stopLoading();
			handler.sendEmptyMessage(MSG_REFRESH);
		}
	}

	private class DefaultWebViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler,
				SslError error) {
			// Any SSL error cancels the request, so such a page is not shown.
			handler.cancel();
		};

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true and loading through this view keeps navigation here, passes it
			// through the network check, and records the URL.
			if (!activity.isFinishing()) {
				setCurUrl(url);
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!activity.isFinishing()) {
				onLoadStart();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			onLoadStop();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The failing URL is saved so reconnectionCurrentRul retries that page.
			setCurUrl(failingUrl);
			stopLoading();

			if (getLoadStatus())
				onLoadStop();

			handler.sendEmptyMessage(MSG_REFRESH);
		}
	}

	/** 文件下载 */
	private class WebViewDownLoadListener implements DownloadListener {
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The download is not saved here; the URL is handed to whichever app handles
			// ACTION_VIEW.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		}
	}
}
