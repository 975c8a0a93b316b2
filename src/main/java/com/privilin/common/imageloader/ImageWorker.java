/*
 * Loads an url into an ImageView through DataProvider.getImage, using the view's tag to record
 * which url the view currently wants. loadImage clears a view whose url changed and stores the new
 * url as its tag. It then hands DataProvider a throwaway ImageView whose setImageDrawable checks
 * the real view's tag again before passing the picture through processDrawable. A reply for an url
 * the view no longer wants is dropped.
 */
package com.privilin.common.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.privilin.cnrvideo.medium.DataProvider;

/**
 * 把网络图片异步加载到 ImageView：经 DataProvider.getImage 下载并存入图片缓存，
 * 只在 ImageView 仍对应该 url 时显示，适用于列表中被复用的 ImageView
 */
public abstract class ImageWorker {

	protected Context mContext;

	protected ImageWorker(Context context) {
		mContext = context;
	}

	/**
	 * 显示前处理图片
	 */
	protected abstract Drawable processDrawable(Drawable drawable);

	public void loadImage(Object data, final ImageView imageView) {
		// A null data becomes the empty url, which is stored as the tag and then returns without
		// loading.
		final String url = data == null ? "" : data.toString();
		Object oldUrl = imageView.getTag();
		// 复用的 ImageView 不再显示上一个 url 的图片
		if (oldUrl != null && !oldUrl.equals(url)) {
			imageView.setImageDrawable(null);
		}
		imageView.setTag(url);
		if (url.trim().equals("")) {
			return;
		}
		// DataProvider 显示到这个中转 view 上，这里再核对 url 后处理、显示到目标 view
		ImageView target = new ImageView(mContext) {
			@Override
			public void setImageDrawable(Drawable drawable) {
				// Null drawables are ignored, so a failed load leaves the view as it is.
				if (drawable != null && url.equals(imageView.getTag())) {
					imageView.setImageDrawable(processDrawable(drawable));
				}
			}
		};
		target.setTag(url);
		DataProvider.getInstance().getImage(url, target, 2);
	}
}
