/*
 * Watches touches on this horizontal scroll view while an SM is attached. It calls
 * setSliEnable(false) on the SM when a drag heads in a direction the view can still scroll, and
 * setSliEnable(true) when the gesture ends. Every event still goes to HorizontalScrollView's own
 * dispatch, so scrolling itself is unchanged.
 */
package com.privilin.cnrvideo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.sm.view.SM;

/**
 * 可横向滚动时禁用侧滑菜单，手指抬起后恢复
 */
public class ZhuyeHorizontalsv extends HorizontalScrollView {

	public void setSlidingMenu(SM mSM) {
		this.mSM = mSM;
	}

	private SM mSM;
	private int mLastMotionX;
	private int mActivePointerId;

	public ZhuyeHorizontalsv(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ZhuyeHorizontalsv(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZhuyeHorizontalsv(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (mSM != null) {
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final int x = (int) ev.getX();
				mLastMotionX = x;
				// The pointer id is kept so that later MOVE events read this same finger's x, even
				// if another finger takes index 0.
				mActivePointerId = ev.getPointerId(0);
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				// The menu is switched back on when the finger lifts or the gesture is cancelled.
				mSM.setSliEnable(true);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				final int activePointerIndex = ev
						.findPointerIndex(mActivePointerId);
				// -1 means the tracked pointer is no longer in the event, so the move is ignored.
				if (activePointerIndex == -1) {
					break;
				}

				int x = (int) ev.getX(activePointerIndex);
				// mLastMotionX is set only on DOWN, so xDiff is the distance from the touch-down
				// point. For example, down at 200 and now at 150 gives 50, a leftward drag, which
				// is checked with canScrollHori(1).
				int xDiff = mLastMotionX - x;

				if (xDiff < 0) {
					// 向右
					if (canScrollHori(-1)) {
						mSM.setSliEnable(false);
					}
				} else if (xDiff > 0) {
					// 向左
					if (canScrollHori(1)) {
						mSM.setSliEnable(false);
					}
				}
			}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public boolean canScrollHori(int direction) {
		final int offset = computeHorizontalScrollOffset();
		final int range = computeHorizontalScrollRange()
				- computeHorizontalScrollExtent();
		// range is the content width minus the visible width, and zero means everything fits, so
		// neither direction can scroll.
		if (range == 0)
			return false;
		if (direction < 0) {
			return offset > 0;
		} else {
			// With range 300, offset 299 already counts as the end, so the check is true only up
			// to offset 298.
			return offset < range - 1;
		}
	}

}
