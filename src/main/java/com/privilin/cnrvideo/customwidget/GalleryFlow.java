/*
 * Advances a Gallery automatically by posting one Runnable on the view's own message queue every
 * FLOW_INTERVAL ms. The Runnable selects the next position modulo the item count and then reposts
 * itself, so once started it keeps running until stopFlow removes it.
 */
package com.privilin.cnrvideo.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页焦点图：startFlow之后每隔几秒自动滑到下一张（最后一张之后回到第一张），stopFlow停止
 */
public class GalleryFlow extends Gallery {

	/**
	 * Milliseconds between automatic advances.
	 */
	private static final long FLOW_INTERVAL = 4000;

	private Runnable flowRunnable = new Runnable() {
		@Override
		public void run() {
			// With 5 items at position 4, (4 + 1) % 5 gives 0 and wraps to the first; with no
			// items it only reposts itself.
			int count = getCount();
			if (count > 0) {
				setSelection((getSelectedItemPosition() + 1) % count, true);
			}
			postDelayed(this, FLOW_INTERVAL);
		}
	};

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startFlow() {
		// Removing any pending post first keeps repeated startFlow calls from stacking several
		// timers.
		removeCallbacks(flowRunnable);
		postDelayed(flowRunnable, FLOW_INTERVAL);
	}

	public void stopFlow() {
		removeCallbacks(flowRunnable);
	}
}
