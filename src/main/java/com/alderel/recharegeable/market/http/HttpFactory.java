/*
 * Hands out two separate shared HttpUtil objects, each created lazily on first request.
 * newHttpUtilInstance returns a fresh object that is not shared.
 */
package com.alderel.recharegeable.market.http;

/**
 * 工厂方法创建http client<br>
 * 根据application情况统一管理HttpUtil的开启，从而避免资源的浪费<br>
 * 有需求可在内部添加相应的HttpUtiil对象，已达到统一管理的效果。<br>
 */
public class HttpFactory {
	
	public static HttpUtil httputil = null;

    public static HttpUtil httputilApk = null;

	/**
	 * Creates the object on the first call and returns the same one after that. The field is
	 * public, so setting it to null makes the next call build a new one.
	 */
	public static HttpUtil getHttpUtilInstance(){
		if (httputil == null) {
			httputil = new HttpUtil();
		}
		return httputil;
	}

    public static HttpUtil getApkHttpUtilInstance(){
        if (httputilApk == null) {
            httputilApk = new HttpUtil();
        }
        return httputilApk;
    }

	
	public static HttpUtil newHttpUtilInstance(){
		return new HttpUtil();
	}

}
