/*
 * Reads a successful response body fully into memory and delivers the raw bytes. On failure
 * listeners get null from the inherited noData. readBytes is also shared with HttpStringHandler.
 */
package com.privilin.common.http.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 请求图片：数据为图片原始字节（ByteArrayOutputStream），失败时为 null
 */
public class HttpImageHandler extends HttpHandler {

	public HttpImageHandler(String tag) {
		super(tag);
	}

	@Override
	protected Object readData(InputStream in) throws IOException {
		return readBytes(in);
	}

	static ByteArrayOutputStream readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// read returns -1 only at end of stream; each chunk of up to 4096 bytes is appended as it
		// arrives.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out;
	}
}
