package com.alderel.recharegeable.market.html;

import android.webkit.WebChromeClient;

/** 网页的WebChromeClient，使网页的alert等对话框可以显示 */
public class CustomWebChromeClient extends WebChromeClient {
}
