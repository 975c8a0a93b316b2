/*
 * Keeps picture bytes in a form that can be serialized. Each getDrawable call decodes them into a
 * new Drawable.
 */
package com.privilin.cnrvideo.util;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * 可序列化的图片：保存图片的原始字节，取用时再解码
 */
public class SerializableBitmap implements Serializable {

	private static final long serialVersionUID = 4920834117356042907L;

	private final byte[] bytes;

	public SerializableBitmap(ByteArrayOutputStream out) {
		// Takes a snapshot of the stream's current contents; later writes to the stream are not
		// seen.
		bytes = out.toByteArray();
	}

	public Drawable getDrawable() {
		// decodeByteArray returns null for bytes that are not a picture, which leaves a
		// BitmapDrawable with no bitmap.
		return new BitmapDrawable(BitmapFactory.decodeByteArray(bytes, 0,
				bytes.length));
	}
}
