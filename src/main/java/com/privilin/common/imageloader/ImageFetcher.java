/*
 * Shrinks bitmap images to fit inside a fixed width and height, keeping their aspect ratio, as
 * ImageWorker's step before display. Non-bitmap drawables and bitmaps already within both limits
 * pass through unchanged, so an image is never enlarged.
 */
package com.privilin.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 把图片缩小到不超过给定的宽高（保持比例）再显示
 */
public class ImageFetcher extends ImageWorker {

	private int mImageWidth;
	private int mImageHeight;

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context);
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	@Override
	protected Drawable processDrawable(Drawable drawable) {
		if (!(drawable instanceof BitmapDrawable)) {
			return drawable;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null || (bitmap.getWidth() <= mImageWidth
				&& bitmap.getHeight() <= mImageHeight)) {
			return drawable;
		}
		// The smaller ratio makes both sides fit. For example, an 800x400 bitmap with limits
		// 200x200 gives min(0.25, 0.5) = 0.25, so the result is 200x100.
		float scale = Math.min((float) mImageWidth / bitmap.getWidth(),
				(float) mImageHeight / bitmap.getHeight());
		// Math.max(1, ...) keeps a very thin image's short side from rounding to zero, which
		// createScaledBitmap rejects.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
				Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		return new BitmapDrawable(mContext.getResources(), scaled);
	}
}
