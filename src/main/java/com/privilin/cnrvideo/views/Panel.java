/*
 * Collapsible panel made of a handle view and a content view, both found by id after inflation.
 * setOpen is the single path for every change, whether it comes from a handle click, the confirm
 * button or a caller. It flips mOpen and the handle background at once, then slides the content in
 * or out. onSlideEnd hides closed content and calls the listener, and it does nothing for a slide
 * that was already overridden. onMeasure resizes the content by weight before each layout pass.
 */
package com.privilin.cnrvideo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.privilin.cnrvideo.R;

/**
 * 滑动面板：点把手(handle)展开或收起内容(content)，点确认按钮(btnconfirm1)收起。
 * position 是面板贴靠的一边，内容从这一边滑出；weight 大于 0 时内容占可用高(宽)度的这一比例；
 * linearFlying 为匀速滑动，否则减速；openedHandle/closedHandle 是把手展开、收起时的背景。
 * 每次展开完调用 onPanelOpened，每次收起完调用 onPanelClosed。
 */
public class Panel extends LinearLayout {
	/**
	 * Position values from the layout. Any value not below LEFT is treated like LEFT for
	 * orientation, and any value other than TOP or LEFT slides out in the positive direction.
	 */
	private static final int TOP = 0;
	private static final int BOTTOM = 1;
	private static final int LEFT = 2;

	public interface OnPanelListener {
		void onPanelOpened(Panel panel);

		void onPanelClosed(Panel panel);
	}

	private int mPosition;
	private int mDuration;
	private boolean mLinearFlying;
	private float mWeight;
	private Drawable mOpenedHandle;
	private Drawable mClosedHandle;
	private int mHandleId;
	private int mContentId;
	private int mConfirmId;
	private View mHandle;
	private View mContent;
	private boolean mOpen;
	private OnPanelListener mListener;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		// Defaults when an attribute is absent: 750 ms, BOTTOM, decelerating slide, and weight 0,
		// which keeps the content's own size.
		mDuration = a.getInteger(R.styleable.Panel_animationDuration, 750);
		mPosition = a.getInteger(R.styleable.Panel_position, BOTTOM);
		mLinearFlying = a.getBoolean(R.styleable.Panel_linearFlying, false);
		mWeight = a.getFloat(R.styleable.Panel_weight, 0);
		mOpenedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		mClosedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		// The handle and content ids must be set in the layout, because onFinishInflate uses their
		// views without null checks. A confirm id of 0 means there is no confirm button.
		mHandleId = a.getResourceId(R.styleable.Panel_handle, 0);
		mContentId = a.getResourceId(R.styleable.Panel_content, 0);
		mConfirmId = a.getResourceId(R.styleable.Panel_btnconfirm1, 0);
		a.recycle();
		// mPosition < LEFT selects vertical for TOP and BOTTOM; every other value lays the panel
		// out horizontally.
		setOrientation(mPosition < LEFT ? VERTICAL : HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		// The content starts hidden, which matches mOpen's default of false.
		mContent.setVisibility(GONE);
		setHandleBackground();
		mHandle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setOpen(!mOpen, true);
			}
		});
		// The confirm button is optional and can only close the panel, never open it.
		if (mConfirmId != 0) {
			findViewById(mConfirmId).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setOpen(false, true);
				}
			});
		}
	}

	public void setOnPanelListener(OnPanelListener listener) {
		mListener = listener;
	}

	public boolean isOpen() {
		return mOpen;
	}

	/**
	 * 展开或收起面板；状态不变时什么也不做
	 */
	public void setOpen(final boolean open, boolean animate) {
		if (open == mOpen) {
			return;
		}
		// State and handle background change before any animation, so isOpen already reports the
		// target state during the slide.
		mOpen = open;
		setHandleBackground();
		if (open) {
			// Content must be visible before an opening slide starts. For a close, hiding waits
			// until onSlideEnd so the slide-out can be seen.
			mContent.setVisibility(VISIBLE);
		}
		if (!animate) {
			onSlideEnd(open);
			return;
		}
		// 收起在面板一边之外的位置，按 position 决定方向
		float out = (mPosition == TOP || mPosition == LEFT) ? -1 : 1;
		float x = getOrientation() == HORIZONTAL ? out : 0;
		float y = getOrientation() == VERTICAL ? out : 0;
		// Opening runs from the offset to 0 and closing runs from 0 to the offset.
		TranslateAnimation animation = open ? slide(x, 0, y, 0) : slide(0, x, 0, y);
		animation.setDuration(mDuration);
		animation.setInterpolator(mLinearFlying ? new LinearInterpolator()
				: new DecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) {
			}

			public void onAnimationRepeat(Animation a) {
			}

			public void onAnimationEnd(Animation a) {
				onSlideEnd(open);
			}
		});
		mContent.startAnimation(animation);
	}

	private static TranslateAnimation slide(float fromX, float toX, float fromY, float toY) {
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
	}

	private void onSlideEnd(boolean open) {
		// 滑动中途又被反向开合时，前一次滑动的结束不再算数
		if (open != mOpen) {
			return;
		}
		if (!open) {
			// Hiding the content here keeps it from snapping back into view when the close
			// animation ends.
			mContent.setVisibility(GONE);
		}
		if (mListener != null) {
			if (open) {
				mListener.onPanelOpened(this);
			} else {
				mListener.onPanelClosed(this);
			}
		}
	}

	private void setHandleBackground() {
		// When no drawable is given for the current state, the handle keeps its existing
		// background.
		Drawable background = mOpen ? mOpenedHandle : mClosedHandle;
		if (background != null) {
			mHandle.setBackgroundDrawable(background);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mWeight > 0) {
			LayoutParams params = (LayoutParams) mContent.getLayoutParams();
			if (getOrientation() == VERTICAL) {
				// Before measuring, the content's layout height is set to weight times the size
				// offered by the parent. For example, 800 px with weight 0.5 gives 400. The
				// measure mode is not consulted.
				params.height = (int) (MeasureSpec.getSize(heightMeasureSpec) * mWeight);
			} else {
				params.width = (int) (MeasureSpec.getSize(widthMeasureSpec) * mWeight);
			}
		}
		// The parent measure runs after the params change, so the new size takes effect in this
		// same pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
