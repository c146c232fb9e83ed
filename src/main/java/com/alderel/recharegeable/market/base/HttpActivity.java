/*
 * Each instance creates its HttpUtil when constructed and cancels every request on it in
 * onDestroy.
 */
package com.alderel.recharegeable.market.base;

import com.alderel.recharegeable.market.http.HttpFactory;
import com.alderel.recharegeable.market.http.HttpUtil;

/**
 * A screen with its own HttpUtil. Its requests end with the screen; work that must outlive a
 * screen goes through HttpFactory's shared instances.
 */
public class HttpActivity extends BaseActivity {
	public HttpUtil httputil = HttpFactory.newHttpUtilInstance();

	@Override
	protected void onDestroy() {
		// Requests are stopped first, before the base class's own teardown runs.
		httputil.stopAllRequest();
		super.onDestroy();
	}
}
