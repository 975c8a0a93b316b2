/*
 * Callback that receives a fetched result together with its cookies.
 */
package com.privilin.cnrvideo.listener;

/**
 * Httper数据获取接口
 *
 */
public interface HttpResponseListener {
    public void onResult(Object result, Object cookies);
}
