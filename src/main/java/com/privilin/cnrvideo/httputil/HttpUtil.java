/*
 * Sends blocking HTTP requests and returns the response body as a string. Both public methods go
 * through getResponseStringWithoutCMWap, where a null body means GET and any other body means a
 * form-encoded POST. The private CMWap variant does a GET through a fixed proxy host and passes
 * the real host in a header. Each request gets 5-second connect and read timeouts plus its own
 * 5-second cap on reading the body, and a non-200 status yields an empty string.
 */
package com.privilin.cnrvideo.httputil;

import com.privilin.cnrvideo.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET and form POST helpers. Each call holds its thread until the body is read or a
 * timeout ends it.
 */
public class HttpUtil {

	/**
	 * 以 GET 方式请求 url，返回响应字符串
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static String getResponseString(String url) throws Exception {
		return getResponseStringWithoutCMWap(url, null);
	}

	/**
	 * 以 POST 方式向 url 提交表单 body（application/x-www-form-urlencoded），返回响应字符串
	 * 
	 * @param url
	 * @param body
	 * @return
	 * @throws Exception
	 */
	public static String postResponseString(String url, String body) throws Exception {
		// A null body makes this send a GET, because the shared method picks the verb from body ==
		// null.
		return getResponseStringWithoutCMWap(url, body);
	}

	private static String getResponseStringWithoutCMWap(String url, String body)
			throws Exception {
		InputStream input = null;
		String output = "";
		ByteArrayOutputStream bus = null;
		HttpURLConnection httpConn0 = null;
		try {
			URL url0 = new URL(url);
			httpConn0 = (HttpURLConnection) url0.openConnection();
			httpConn0.setDoInput(true);
			httpConn0.setConnectTimeout(5000);
			httpConn0.setRequestMethod(body == null ? "GET" : "POST");
			httpConn0.setReadTimeout(5000);
			if (body != null) {
				httpConn0.setDoOutput(true);
				httpConn0.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Opening the output stream already connects, and writing the UTF-8 bytes sends
				// the body, so the later connect() adds nothing for a POST.
				OutputStream out = httpConn0.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			httpConn0.connect();

			// Start time in whole seconds, taken just before waiting for the status line; the read
			// loop below measures against it.
			long inDate = System.currentTimeMillis() / 1000;
			int resCode0 = httpConn0.getResponseCode();

			if (resCode0 == HttpURLConnection.HTTP_OK) {
				input = httpConn0.getInputStream();
				byte[] buff = new byte[1024];
				int bufflen = 0;
				bus = new ByteArrayOutputStream();
				while ((bufflen = input.read(buff, 0, buff.length)) > 0) {
					long outData = System.currentTimeMillis() / 1000;
					// Truncating to seconds puts the real cap between 4 and 5 seconds: a start at
					// 100.9 s stores 100, and a chunk read at 105.0 s gives 105 - 100 = 5, which
					// aborts after 4.1 s.
					if (outData - inDate >= 5l) {
						throw new Exception("http time out");
					}
					bus.write(buff, 0, bufflen);
				}

				// Decodes the collected bytes with the platform default charset, whatever the
				// server sent.
				output = bus.toString();
			}

		} 
		catch (Exception e) {
			// Every failure here, including the read cap, is printed and dropped, so callers get
			// "" rather than an exception.
			e.printStackTrace();
		} 
		finally {
			if (bus != null) {
				bus.reset();
				bus.close();
			}
			if (input != null) {
				try {
					input.close();
				} 
				catch (IOException e) {
					LogUtil.printStackTrace(e);
				}
			}
			if (httpConn0 != null) {
				httpConn0.disconnect();
			}
		}

		return output;
	}

	/**
	 * 对CMWAP做特殊处理：经 10.0.0.127 代理请求，并通过 X-Online-Host 传递原始主机
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	private static String getResponseStringWithCMWap(String url)
			throws Exception {
		InputStream input = null;
		String output = "";
		ByteArrayOutputStream bus = null;
		HttpURLConnection httpConn0 = null;
		try {
			int indexHost = url.indexOf("/", "http://".length());
			String host = url.substring("http://".length(), indexHost);
			String argUrl = url.substring(indexHost);
			String chantUrl = "http://10.0.0.127" + ":80" + argUrl;
			URL url0 = new URL(chantUrl);
			httpConn0 = (HttpURLConnection) url0.openConnection();
			httpConn0.setDoInput(true);
			httpConn0.setConnectTimeout(5000);
			httpConn0.setReadTimeout(5000);
			httpConn0.setRequestMethod("GET");
			httpConn0.setRequestProperty("X-Online-Host", host);
			httpConn0.connect();

			long inDate = System.currentTimeMillis() / 1000;
			int resCode0 = httpConn0.getResponseCode();

			if (resCode0 == HttpURLConnection.HTTP_OK) {
				input = httpConn0.getInputStream();
				byte[] buff = new byte[1024];
				int bufflen = 0;
				bus = new ByteArrayOutputStream();
				while ((bufflen = input.read(buff, 0, buff.length)) > 0) {
					long outData = System.currentTimeMillis() / 1000;
					if (outData - inDate >= 5l) {
						throw new Exception("http time out");
					}
					bus.write(buff, 0, bufflen);
				}
				output = bus.toString();
			}
		} catch (Exception e) {
			// Unlike the non-proxy variant, exceptions reach the caller; only Errors are logged
			// and turned into an empty result.
			throw e;
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		} finally {
			if (bus != null) {
				bus.reset();
				bus.close();
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					LogUtil.printStackTrace(e);
				}
			}
			if (httpConn0 != null) {
				httpConn0.disconnect();
			}
		}
		return output;
	}
}
