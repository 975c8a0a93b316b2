package com.privilin.common.http;

import android.widget.ImageView;

import com.privilin.common.http.inet.HttpConnectionListener;

/**
 * Static entry points that create a new HttpGetResult for each call, so requests share no state
 * and none set an InetAddress.
 */
public class HttpRequestFactory {

    /**
     * 请求服务器，返回一个字符串
     * 
     * @param url
     * @param requestListener
     */
    public static void getString(String url, RequestListener requestListener) {
        if (url == null || url.trim().equals("")) {
            return;
        }
        // With a null listener no request is made at all, because its result would have nowhere to
        // go.
        if (requestListener != null) {
            HttpGetResult httpGetResult = new HttpGetResult();
            httpGetResult.setOnRequestListener(requestListener);
            httpGetResult.getString(url);
        }
    }

    /**
     * 请求图片
     * 
     * @param url
     * @param imageView
     */
    public static void getBitmap(String url, ImageView imageView) {
        if (url == null || url.trim().equals("")) {
            return;
        }
        // A null imageView likewise means no request is made.
        if (imageView != null) {
            HttpGetResult httpGetResult = new HttpGetResult();
            httpGetResult.getBitmap(url, imageView);
        }
    }

    /**
     * 请求图片
     * 
     * @param url
     * @param listener
     */
    public static void getBitmap(String url, HttpConnectionListener listener) {
        if (url == null || url.trim().equals("")) {
            return;
        }
        // The listener is not checked here; HttpGetResult.getBitmap itself returns without
        // requesting when the listener is null.
        HttpGetResult httpGetResult = new HttpGetResult();
        httpGetResult.getBitmap(url, listener);
    }

}
