/*
 * Supplies count identical square dot views for a page indicator. It holds no data, so getItem
 * returns null and item ids are just positions; changing which dot is lit is left to whoever holds
 * the views.
 */
package com.privilin.cnrvideo.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.privilin.cnrvideo.R;

/**
 * 首页焦点图下方的圆点，每张焦点图一个；选中的圆点由NewActivity换成mv_dot_light
 */
public class FocusNavigationAdapter extends BaseAdapter {
	private int count;

	/**
	 * The count is fixed at construction, so a different number of images needs a new adapter.
	 */
	public FocusNavigationAdapter(int count) {
		this.count = count;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views already have their size and background, so only new ones are set up.
		if (convertView == null) {
			// 8 dp converted to pixels and truncated; at density 2.0 each dot is a 16 px square.
			int size = (int) (8 * parent.getResources().getDisplayMetrics().density);
			convertView = new View(parent.getContext());
			convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			convertView.setBackgroundResource(R.drawable.mv_dot);
		}
		return convertView;
	}
}
