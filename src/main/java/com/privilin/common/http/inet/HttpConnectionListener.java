package com.privilin.common.http.inet;

import com.privilin.common.http.net.HttpHandler;

/**
 * 请求结束回调，在主线程调用
 */
public interface HttpConnectionListener {
	/**
	 * data: HttpStringHandler 为 String，HttpImageHandler 为 ByteArrayOutputStream（失败为 null）
	 */
	public void downloadEnd(HttpHandler http, Object data);
}
