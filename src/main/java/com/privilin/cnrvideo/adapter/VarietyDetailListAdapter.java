/*
 * Shows the titles of a list of VideoDetail entries, one text row each, for the variety detail
 * list.
 */
package com.privilin.cnrvideo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.model.VideoDetail;

import java.util.List;

public class VarietyDetailListAdapter extends BaseAdapter {
	private List<VideoDetail> videoDetailList = null;
	private Context context;
	private LayoutInflater inflater;

	public VarietyDetailListAdapter(List<VideoDetail> videoDetailList,
			Context context) {
		super();
		this.videoDetailList = videoDetailList;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return videoDetailList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId both log the requested position and return it unchanged.
		Log.d("System.out", "综艺获取"+position);
		return position;
	}

	@Override
	public long getItemId(int position) {
		Log.d("System.out", "综艺获取id"+position);
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Any non-null recycled view is assumed to carry the ViewHolder tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.zy_video_detail_list_item,
					null);
			// Removes the background drawable from the freshly inflated row.
			convertView.setBackgroundDrawable(null);
			holder.mText = (TextView) convertView
					.findViewById(R.textview.zy_video_detail_list_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The list must hold an entry at every position below getCount, which is the list size.
		holder.mText.setText(videoDetailList.get(position).getVideoTitle());
		return convertView;
	}

	private static class ViewHolder {
		TextView mText;
	}

}
