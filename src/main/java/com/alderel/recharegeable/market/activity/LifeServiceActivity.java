/*
 * Opens a web page in a screen built on AdavatisementActivity and gives its scripts the
 * JsLifeService bridge.
 */
package com.alderel.recharegeable.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.alderel.recharegeable.market.html.JsLifeService;
import com.alderel.recharegeable.market.utils.StringUtils;
import com.alderel.recharegeable.market.view.CustomWebView;

/**
 * 生活服务页面（九宫格中的Html5功能），页面通过 myObject 调用 JsLifeService
 */
public class LifeServiceActivity extends AdavatisementActivity {

	/**
	 * Both url and title must be non-empty; otherwise only a toast is shown and no screen opens.
	 */
	public static void startActivity(Context context, String url, String title) {
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(title)) {
			Toast.makeText(context, "url和title不能为 null", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(context, LifeServiceActivity.class);
			intent.putExtra(URL, url);
			intent.putExtra(TITLE, title);
			context.startActivity(intent);
		}
	}

	@Override
	protected void setJsInterface(CustomWebView webView, Handler handler) {
		// The bridge gets the same web view it is registered on, plus the handler.
		webView.setJsInterface(new JsLifeService(this, webView, handler), JsLifeService.NAME);
	}
}
