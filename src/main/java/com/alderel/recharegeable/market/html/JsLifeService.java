/*
 * Connects a WebView page's script to native work on the device. Each JS method takes the name of
 * a script function, does its work, and replies by loading the string funName('result') into the
 * same WebView. All of them except JSStartBrowser post their work to the Handler, and they drop
 * the call if the Activity is finishing. Encoding uses Constant's Base64andDES helpers and
 * MD5Util, and the device fields come from PhoneStateUtils.
 */
package com.alderel.recharegeable.market.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;

import com.alderel.recharegeable.market.activity.MainActivity;
import com.alderel.recharegeable.market.constant.Constant;
import com.alderel.recharegeable.market.utils.MD5Util;
import com.alderel.recharegeable.market.utils.PhoneStateUtils;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsLifeService {

	// 新建一个接口名称对象
	public static final String NAME = "myObject";
	private static final String TAG = "JsLifeService";
	private static final String LIFEVIEW = "lifeView";

	/**
	 * Must be an Activity. Every method casts it to Activity, so any other Context throws
	 * ClassCastException on the first call.
	 */
	private Context context;
	/**
	 * The work, including every webView.loadUrl reply, runs on this Handler's looper thread rather
	 * than on the thread that called the method.
	 */
	private Handler handler;
	private WebView webView;


	public JsLifeService(Context context, WebView webview, Handler handler) {
		this.context = context;
		webView = webview;
		this.handler = handler;
	}

	/**
	 * Sends the page a JSON object with "userid" (the value from getImsi_en) and "channel_id",
	 * encoded with Base64andDESEncode. For funName "cb" the WebView loads cb('<encoded JSON>').
	 */
	public void JSGetZZFData(final String funName) {
		if(!((Activity) context).isFinishing()){
            handler.post(new Runnable() {
				@Override
				public void run() {

					String en_imsi = PhoneStateUtils.getImsi_en(context);
					JSONObject jsObject = new JSONObject();
					try {
						jsObject.put("userid", en_imsi);
						jsObject.put("channel_id", PhoneStateUtils.getChannel(context));
						String jsData = Constant.Base64andDESEncode(jsObject.toString());
						String strReturn = funName + "('" + jsData + "')";
						webView.loadUrl(strReturn);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	

	/**
	 * Only the exact name "lifeView" does anything: it calls MainActivity.goToSudoku. Any other
	 * name is ignored and the page gets no reply.
	 */
	public void JSJumpView(final String viewName) {
		if(!((Activity) context).isFinishing()){
            handler.post(new Runnable() {
				@Override
				public void run() {
					if(viewName.equals(LIFEVIEW)){
						MainActivity.goToSudoku(context);
					}
				}
			});
		}
	}

	/**
	 * Runs at once on the calling thread, with no Handler post and no isFinishing check. It asks
	 * the system to open the URL with ACTION_VIEW. If no app handles the Intent, startActivity
	 * throws ActivityNotFoundException.
	 */
	public void JSStartBrowser(final String url) {
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		((Activity) context).startActivity(i);
	}

    public void JSMD5Encrypt(final String funName, final String text) {
        if(!((Activity) context).isFinishing()){
            handler.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        // getBytes() uses the platform default charset, which is UTF-8 on Android.
                        // The page must send text whose digest is expected over those bytes.
                        String en_text = MD5Util.getMD5(text.getBytes());
                        String strReturn = funName + "('" + en_text + "')";
                        webView.loadUrl(strReturn);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Replies with Base64andDESEncode(text) wrapped in single quotes. For funName "cb" and text
     * "a" the WebView loads cb('<encoded a>').
     */
    public void JSBase64andDESEncode(final String funName, final String text) {
        if(!((Activity) context).isFinishing()){
            handler.post(new Runnable() {
                @Override
                public void run() {

                    String en_text = Constant.Base64andDESEncode(text);
                    String strReturn = funName + "('" + en_text + "')";
                    webView.loadUrl(strReturn);
                }
            });
        }
    }

    public void JSBase64andDESDecode(final String funName, final String text) {
        if(!((Activity) context).isFinishing()){
            handler.post(new Runnable() {
                @Override
                public void run() {

                    String de_text = Constant.Base64andDESDecode(text);
                    // The decoded text can hold any character, so JSONObject.quote turns it into a
                    // double-quoted literal with quotes, backslashes and control characters
                    // escaped. For example, it's becomes cb("it's").
                    String strReturn = funName + "(" + JSONObject.quote(de_text) + ")";
                    webView.loadUrl(strReturn);
                }
            });
        }
    }

}
