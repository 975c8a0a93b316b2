/*
 * Runs one HTTP GET on a pool thread and hands the outcome to the main thread. A caller sets the
 * url, and optionally an address, an executor and the two listeners, then calls execute. If no
 * executor was set, execute uses the tag's pool from ThreadPoolManager. run opens the connection
 * with 5-second connect and read timeouts, lets the subclass's readData turn a 200 body into a
 * result, and always disconnects. deliver then posts one task to a shared main-thread Handler,
 * which calls the state listener first and the data listener second.
 */
package com.privilin.common.http.net;

import android.os.Handler;
import android.os.Looper;

import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.common.http.inet.HttpConnectionListener;
import com.privilin.common.http.inet.HttpHandlerStateListener;
import com.privilin.common.pool.ThreadPoolManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 一次 http GET 请求：在线程池中请求，结果（先状态，后数据）回到主线程
 */
public abstract class HttpHandler implements Runnable {
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 5000;
	/**
	 * Created on the first delivery and then shared by every instance; it is only assigned under
	 * the class lock in deliver.
	 */
	private static Handler mainHandler;

	private String tag;
	private String requestUrl;
	private InetAddress address;
	private ThreadPoolExecutor executor;
	private HttpConnectionListener mHttpConnectionListener;
	private HttpHandlerStateListener mHttpHandlerStateListener;

	/**
	 * @param tag
	 *            没有 setThreadPoolExecutor 时，用 ThreadPoolManager 中此标识的线程池
	 */
	public HttpHandler(String tag) {
		this.tag = tag;
	}

	/**
	 * 读取成功的响应体
	 */
	protected abstract Object readData(InputStream in) throws IOException;

	/**
	 * 请求失败时交给 downloadEnd 的数据
	 */
	protected Object noData() {
		return null;
	}

	public void setRequestUrl(String url) {
		this.requestUrl = url;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	/**
	 * 不为 null 时直接连接这个地址，不解析 url 中的主机名
	 */
	public void setInetAddress(InetAddress address) {
		this.address = address;
	}

	public void setThreadPoolExecutor(ThreadPoolExecutor executor) {
		this.executor = executor;
	}

	public void setmHttpConnectionListener(HttpConnectionListener l) {
		this.mHttpConnectionListener = l;
	}

	public void setmHttpHandlerStateListener(HttpHandlerStateListener l) {
		this.mHttpHandlerStateListener = l;
	}

	/**
	 * 异步执行请求
	 */
	public void execute() {
		if (executor == null) {
			executor = ThreadPoolManager.getExecutor(tag);
		}
		executor.execute(this);
	}

	public void run() {
		// State reported to the listener: 0 for a 200 answer and the HTTP code for any other
		// answer. It stays -1 when any exception is thrown, including one from readData after a
		// 200, because state is set to 0 only after readData returns.
		int state = -1;
		Object data = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(requestUrl);
			if (address != null) {
				// Keeps the scheme, port and path with query, and replaces only the host with the
				// address's literal IP, so no name lookup happens. url.getPort() is -1 when the
				// url gives no port, and this constructor then uses the protocol's default.
				url = new URL(url.getProtocol(), address.getHostAddress(),
						url.getPort(), url.getFile());
			}
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				try {
					data = readData(in);
				} finally {
					// Closing in finally releases the stream even when readData throws; that
					// exception then reaches the outer catch and state stays -1.
					in.close();
				}
				state = 0;
			} else {
				state = code;
			}
		} catch (Exception e) {
			// Failures are only logged; the listeners still get a delivery below.
			LogUtil.e("HttpHandler", requestUrl + " " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// A null result, whether from a failure or from readData itself, is replaced by noData(),
		// so each subclass decides what listeners see when there is no data.
		deliver(state, data == null ? noData() : data);
	}

	private void deliver(final int state, final Object data) {
		// Synchronized so that two pool threads finishing at the same time create only one
		// Handler.
		synchronized (HttpHandler.class) {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		// Both listener calls run in one posted task on the main looper, so the state always
		// arrives before the data. The listener fields are read when the task runs, not when the
		// request finished.
		mainHandler.post(new Runnable() {
			public void run() {
				if (mHttpHandlerStateListener != null) {
					mHttpHandlerStateListener.setHttpResponseState(
							HttpHandler.this, state);
				}
				if (mHttpConnectionListener != null) {
					mHttpConnectionListener.downloadEnd(HttpHandler.this, data);
				}
			}
		});
	}
}
