/*
 * Adds a pull past the bottom to ScrollView. While the view is at its end, an upward drag moves
 * the child with offsetTopAndBottom and records the distance in pulled. On release the child jumps
 * back to its place, and an animation plays from the pulled position; when it ends, the listener
 * is called.
 */
package com.privilin.cnrvideo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 可上拉的ScrollView：滚到底部后继续上拉，内容随手指上移，松手后弹回，弹回动画结束时通知监听者
 */
public class BlankScrollView extends ScrollView {

	/** 上拉弹回动画结束 */
	public interface OnAnimationOver {
		void onAnimationOver();
	}

	private OnAnimationOver onAnimationOver;
	/**
	 * -1 means there is no previous move point, so the first MOVE of each gesture gives dy 0 and
	 * causes no jump.
	 */
	private float lastY = -1;
	/** 内容被拉过底部的距离（像素） */
	private int pulled;

	public BlankScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnAnimationOver(OnAnimationOver onAnimationOver) {
		this.onAnimationOver = onAnimationOver;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View inner = getChildAt(0);
		if (inner == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// dy is positive when the finger moves up. For example, lastY 500 and a new y of 480
			// give dy 20.
			int dy = lastY < 0 ? 0 : (int) (lastY - ev.getY());
			lastY = ev.getY();
			// 已在底部：上拉时内容上移（阻尼一半），下拉时先收回
			if (pulled > 0 || getScrollY() >= inner.getMeasuredHeight() - getHeight()) {
				// Only half of the finger travel is applied, and pulled never drops below zero.
				// For example, pulled 10 with dy -30 gives max(0, 10 - 15) = 0.
				int newPulled = Math.max(0, pulled + dy / 2);
				// The child moves by old minus new, so a growing pull moves it up. For example,
				// going from pulled 10 to 20 shifts the child by -10.
				inner.offsetTopAndBottom(pulled - newPulled);
				pulled = newPulled;
				if (pulled > 0) {
					// The event is consumed while pulled is above zero, so ScrollView does not
					// scroll at the same time.
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pulled > 0) {
				bounceBack(inner);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void bounceBack(View inner) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, -pulled, 0);
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (onAnimationOver != null) {
					onAnimationOver.onAnimationOver();
				}
			}
		});
		// The child is put back in its real place before the animation starts. The animation,
		// built from -pulled before pulled is cleared, makes it look as if the child slides down
		// from where the finger let go.
		inner.offsetTopAndBottom(pulled);
		pulled = 0;
		inner.startAnimation(animation);
	}
}
