/*
 * Delivers the response body decoded as UTF-8 text, reusing HttpImageHandler.readBytes, and
 * delivers an empty string instead of null when the request fails.
 */
package com.privilin.common.http.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * 请求字符串：响应体按 UTF-8 解码；失败时为空串，使 DataHolder 走 onNoData
 */
public class HttpStringHandler extends HttpHandler {

	public HttpStringHandler(String tag) {
		super(tag);
	}

	@Override
	protected Object readData(InputStream in) throws IOException {
		return HttpImageHandler.readBytes(in).toString("UTF-8");
	}

	@Override
	protected Object noData() {
		return "";
	}
}
