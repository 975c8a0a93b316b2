/*
 * Starts HTTP requests, either for a string or for an image. Each method builds a handler, gives
 * it the URL and the optional InetAddress, attaches callbacks, and calls execute(). A state
 * listener on every handler writes the response state into the shared httpState field. String
 * results are stored in data and passed with that state to the RequestListener. Image results go
 * either straight to an ImageView or to a listener supplied by the caller.
 */
package com.privilin.common.http;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.privilin.common.http.inet.HttpConnectionListener;
import com.privilin.common.http.inet.HttpHandlerStateListener;
import com.privilin.common.http.net.HttpHandler;
import com.privilin.common.http.net.HttpImageHandler;
import com.privilin.common.http.net.HttpStringHandler;
import com.privilin.common.pool.ThreadPoolManager;

import java.net.InetAddress;

public class HttpGetResult {

	/**
	 * 字符串请求任务标识
	 */
	public static final String TAG_STRING = "RequestStringTask";

	/**
	 * 图片请求任务标识
	 */
	public static final String TAG_IMAGE = "RequestImageTask";

	/**
	 * This holds only the latest string result from getString; image requests never store anything
	 * here.
	 */
	private Object data;
	/**
	 * The address is copied into each handler when it is built, so setInetAddress must be called
	 * before the get methods to take effect.
	 */
	private InetAddress address = null;
	private RequestListener mRequestListener;
	/**
	 * 当前 HttpHandler 句柄状态
	 */
	private int httpState = 4;

	/**
	 * 请求服务器，返回字符串
	 * 
	 * @param url
	 */
	public void getString(final String url) {
		// A null or blank URL returns at once, with no request and no callback.
		if (url == null || url.trim().equals("")) {
			return;
		}
		HttpHandler http = new HttpStringHandler(TAG_STRING);
		http.setRequestUrl(url);
		http.setInetAddress(address);
		http.setmHttpConnectionListener(new HttpConnectionListener() {

			@Override
			public void downloadEnd(HttpHandler http, Object data) {

				// 只处理本次请求的 url
				if (http.getRequestUrl().equals(url)) {
					// The result is kept only when the handler's URL equals the one asked for; the
					// RequestListener then gets it with whatever httpState the state listener last
					// stored.
					HttpGetResult.this.data = data;
					mRequestListener.onResult(data, httpState);
				}
			}
		});
		http.setmHttpHandlerStateListener(new HttpHandlerStateListener() {

			@Override
			public void setHttpResponseState(HttpHandler http, int responseState) {
				// httpState is one field shared by every request made through this instance, so
				// the latest response state from any of them overwrites it.
				httpState = responseState;
			}
		});
		http.execute();
	}

	/**
	 * 请求图片，tag 与 url 一致时显示到 imageView
	 * 
	 * @param url
	 * @param imageView
	 */
	public void getBitmap(final String url, final ImageView imageView) {
		if (url == null || url.trim().equals("") || imageView == null) {
			return;
		}
		Log.e(HttpGetResult.class.toString(), url);
		HttpHandler http = new HttpImageHandler(TAG_IMAGE);
		http.setRequestUrl(url);
		http.setInetAddress(address);
		// Image requests run on the executor that ThreadPoolManager returns for TAG_IMAGE; string
		// requests set no executor.
		http.setThreadPoolExecutor(ThreadPoolManager.getExecutor(TAG_IMAGE));
		http.setmHttpConnectionListener(new HttpConnectionListener() {

			@Override
			public void downloadEnd(HttpHandler http, Object data) {
				// The image is shown only if data is non-null and the view's tag still equals this
				// URL when the result arrives, so a view since tagged with another URL keeps its
				// current image.
				if (data != null && url.equals(imageView.getTag().toString())) {
					imageView.setImageDrawable((Drawable) data);
				}
			}
		});

		http.setmHttpHandlerStateListener(new HttpHandlerStateListener() {

			@Override
			public void setHttpResponseState(HttpHandler http, int responseState) {
				HttpGetResult.this.httpState = responseState;
			}
		});
		http.execute();

	}

	/**
	 * 请求图片，结果交给 listener
	 * 
	 * @param url
	 * @param listener
	 */
	public void getBitmap(final String url,
			final HttpConnectionListener listener) {
		if (url == null || url.trim().equals("") || listener == null) {
			return;
		}
		HttpHandler http = new HttpImageHandler(TAG_IMAGE);
		http.setRequestUrl(url);
		http.setInetAddress(address);
		http.setThreadPoolExecutor(ThreadPoolManager.getExecutor(TAG_IMAGE));
		// The caller's listener gets the result directly, and the data field is not updated.
		http.setmHttpConnectionListener(listener);

		http.setmHttpHandlerStateListener(new HttpHandlerStateListener() {

			@Override
			public void setHttpResponseState(HttpHandler http, int responseState) {
				HttpGetResult.this.httpState = responseState;
			}
		});
		http.execute();
	}

	public void setInetAddress(InetAddress address) {
		this.address = address;
	}

	public void setOnRequestListener(RequestListener mRequestListener) {
		this.mRequestListener = mRequestListener;
	}

	public Object getData() {
		return data;
	}

	public int getHttpState() {
		return httpState;
	}
}
