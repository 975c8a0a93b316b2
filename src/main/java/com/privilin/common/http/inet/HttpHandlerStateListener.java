package com.privilin.common.http.inet;

import com.privilin.common.http.net.HttpHandler;

/**
 * 请求状态回调，在主线程、downloadEnd 之前调用
 */
public interface HttpHandlerStateListener {
	/**
	 * responseState: 0 成功，其他为 http 状态码，-1 为没有得到响应
	 */
	public void setHttpResponseState(HttpHandler http, int responseState);
}
