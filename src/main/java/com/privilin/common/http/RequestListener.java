/*
 * Callback that receives a string request's data and the HTTP state recorded for it.
 */
package com.privilin.common.http;

/**
 * 回调
 */
public interface RequestListener {
	public void onResult(Object data, int httpState);

}
