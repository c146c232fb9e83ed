/*
 * Receives a finished HttpRequest together with one of the HttpConst result codes, such as
 * HTTP_REQUEST_SUCCESS.
 */
package com.alderel.recharegeable.market.http;

public interface HttpFinishCallback{
	/**
	 * <p>
	 * Http执行完后的回调函数，每一次点击Http请求都是不同的<br>
	 * </p>
	 * @param request - 具体的某一次Http请求 ，HttpFinishCallback函数绑定在其身上
	 * @param state - 请求结果状态
	 */
	void finishCallback(HttpRequest request, int state);
}
