/*
 * Single no-argument callback a custom view calls when clicked.
 */
package com.privilin.cnrvideo.listener;

public interface OnMyViewClickLinstener {
	//用于自定义View，在自定义View中，可用onTouch来监听，
	//但是如果要监听点击事件， 需要自定义此接口
	public void OnMyViewClick();
}
