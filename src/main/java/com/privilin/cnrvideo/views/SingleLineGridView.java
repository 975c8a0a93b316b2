/*
 * Lays all grid items out in one row: reflection reads GridView's requested column width and
 * horizontal spacing at construction, and each setAdapter call sets the column count to the item
 * count and the view's width to fit every column.
 */
package com.privilin.cnrvideo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.lang.reflect.Field;

/**
 * 一行显示项目的GridView
 */
public class SingleLineGridView extends UnScrollableGridView {

	/**
	 * Pixel values read by init(); they stay 0 if reflection fails.
	 */
	private int mRequestedColumnWidth_ex;
	private int mRequestedHorizontalSpacing_ex;

	public SingleLineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SingleLineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SingleLineGridView(Context context) {
		super(context);
	}

	// 通过反射读取GridView的列宽和水平间距
	private void init() {
		try {
			// This runs after the super constructor, so the private fields already hold the values
			// parsed from XML attributes.
			Field field = Class.forName("android.widget.GridView").getDeclaredField("mRequestedColumnWidth");
			field.setAccessible(true);
			mRequestedColumnWidth_ex = Integer.valueOf(field.get(this).toString());
			field = Class.forName("android.widget.GridView").getDeclaredField("mRequestedHorizontalSpacing");
			field.setAccessible(true);
			mRequestedHorizontalSpacing_ex = Integer.valueOf(field.get(this).toString());
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置适配器
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// A null or empty adapter returns after super.setAdapter, leaving the column count and
		// layout params unchanged.
		if (adapter == null || adapter.getCount() <= 0) {
			return;
		}

		// 所有项目放在一行
		setNumColumns(adapter.getCount());
		// The width is all columns plus the gaps between them, e.g. 4 items, 100 px wide, 10 px
		// spacing: 4*100 + 3*10 = 430 px.
		int columnWidth = adapter.getCount() * mRequestedColumnWidth_ex + (adapter.getCount() - 1)
				* mRequestedHorizontalSpacing_ex;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
	}

}
