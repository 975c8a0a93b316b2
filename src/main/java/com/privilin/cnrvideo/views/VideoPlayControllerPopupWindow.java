/*
 * Shows the video playback controller layout in a popup of the given size, touchable but not
 * focusable, with a transparent background; the top and foot bars swallow clicks so they don't
 * reach views underneath.
 */
package com.privilin.cnrvideo.views;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;

import com.privilin.cnrvideo.R;

public class VideoPlayControllerPopupWindow extends PopupWindow {

	private Activity mActivity;
	/**
	 * Inflated controller layout, public so callers can find its controls.
	 */
	public View mRoot;
	
	@SuppressWarnings("deprecation")
	public VideoPlayControllerPopupWindow(Activity activity, int width, int height) {
		super(activity);
		if (activity == null)
			throw new NullPointerException("Activity should not be null");
		mActivity = activity;
		mRoot = mActivity.getLayoutInflater().inflate(R.layout.video_play_controller, null);

		// 屏蔽底层点击事件
		mRoot.findViewById(R.id.relaLayTop).setOnClickListener(new View.OnClickListener() {
			// The empty handler still consumes the click.
			@Override
			public void onClick(View v) {
				
			}
		});

		// 屏蔽底层点击事件
		mRoot.findViewById(R.id.relaLayFoot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		setContentView(mRoot);

		// 设置可点击背部，此属性可以屏蔽底部事件
		setTouchable(true);
		// 是否能获得焦点
		setFocusable(false);
		setWidth(width);
		setHeight(height);
		// Any failure loading the background is ignored, and the popup keeps its default
		// background.
		try {
			// 设置透明背景
			Drawable background = mActivity.getResources().getDrawable(R.drawable.transparent_bg);
			this.setBackgroundDrawable(background);
		} catch (Exception e) {
		}
	}
}
