/*
 * Blocks vertical scrolling by pinning the Y coordinate of every incoming touch event to a fixed
 * offset before GridView handles it, so only the X position changes.
 */
package com.privilin.cnrvideo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.privilin.cnrvideo.R;

/**
 * 不可上下滚动的GridView
 */
public class UnScrollableGridView extends GridView {

	/**
	 * Fixed Y in pixels, from the onTouch_Y attribute or 30 by default.
	 */
	private int mOntouch_Y;

	public UnScrollableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UnScrollableGridView);
		mOntouch_Y = a.getDimensionPixelOffset(R.styleable.UnScrollableGridView_onTouch_Y, 30);
		a.recycle();
	}

	public UnScrollableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UnScrollableGridView);
		mOntouch_Y = a.getDimensionPixelOffset(R.styleable.UnScrollableGridView_onTouch_Y, 30);
		a.recycle();
	}

	public UnScrollableGridView(Context context) {
		super(context);
		mOntouch_Y = 30;
	}

	// 固定触摸点的Y坐标，使列表无法上下滚动
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// X is kept, so a touch resolves to the column under the finger, but always at this fixed
		// height.
		ev.setLocation(ev.getX(), mOntouch_Y);
		return super.dispatchTouchEvent(ev);
	}
}
