/*
 * Feeds a list of NewsVideo objects into rows that show title, upload time, a zero-padded duration
 * and a thumbnail. Tapping a row opens NewsDetailActivity with that item. The list is raw-typed,
 * so each element is cast to NewsVideo when bound. getView recycles rows through a ViewHolder tag,
 * and any Exception or Error while binding is passed to LogUtil and the view is returned as it
 * stands.
 */
package com.privilin.cnrvideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilin.cnrvideo.NewsDetailActivity;
import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.medium.DataProvider;
import com.privilin.cnrvideo.model.NewsVideo;
import com.privilin.cnrvideo.util.LogUtil;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class NewsVideoListAdatpter extends BaseAdapter {
	private ArrayList videoList;
	private Context context;

	public NewsVideoListAdatpter(ArrayList videoList, Context context) {
		super();
		this.context = context;
		this.videoList = videoList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
		return videoList == null ? 0 : videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			if (convertView == null || convertView.getTag() == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.newsvideo_list_item, null);
				holder.lblVideoLength = (TextView) convertView
						.findViewById(R.id.lblVideoLength);
				holder.lblTitle = (TextView) convertView
						.findViewById(R.id.lblVideoTitle);
				holder.lblVideoUptime = (TextView) convertView
						.findViewById(R.id.lblVideoUptime);
				holder.imgDivider = (ImageView) convertView
						.findViewById(R.id.imgDivider);
				holder.imgVideoPic = (ImageView) convertView
						.findViewById(R.id.imgVideoCover);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Guards against a position beyond the list, returning the view unbound.
			if (videoList == null || videoList.size() <= position)
				return convertView;

			NewsVideo video = (NewsVideo) videoList.get(position);

			// 设置视频信息
			if (video.get_videoTitle() == null
					|| video.get_videoTitle().toString().trim().equals("")) {
				holder.lblTitle.setText("");
			} else {
				holder.lblTitle.setText(video.get_videoTitle());
			}

			if (video.get_upTime() == null
					|| video.get_upTime().toString().trim().equals("")) {
				holder.lblVideoUptime.setText("");
			} else {
				holder.lblVideoUptime.setText(video.get_upTime());
			}

			holder.imgDivider.setVisibility(View.GONE);

			String temp = getStrTimeLength(video.get_timeLength());

			if (temp == null || temp.trim().toString().equals(""))
				holder.lblVideoLength.setText("");
			else
				holder.lblVideoLength.setText(temp);
				
			// 设置新闻缩略图
			holder.imgVideoPic.setScaleType(ImageView.ScaleType.FIT_XY);
			// Clears the old bitmap first so a recycled row does not keep the previous item's
			// thumbnail; with no small picture the view stays empty.
			holder.imgVideoPic.setImageBitmap(null);
			if (video.get_smallPic() != null) {
				holder.imgVideoPic.setTag(video.get_smallPic());
				// Rows at positions 0 to 14 pass mode 1 to DataProvider and later rows pass 2.
				if (position < 15) {
					DataProvider.getInstance().getImage(
							holder.imgVideoPic.getTag().toString(),
							holder.imgVideoPic, 1);
				} else {
					DataProvider.getInstance().getImage(
							holder.imgVideoPic.getTag().toString(),
							holder.imgVideoPic, 2);
				}
			}

			// A new listener is set on each bind so the click always carries this row's video. It
			// goes to NewsDetailActivity under the extra key newsVideo, so NewsVideo must be
			// Serializable.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// 页面跳转
						Intent intent = new Intent(context,
								NewsDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("newsVideo", video);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} catch (Exception e) {
						LogUtil.printStackTrace(e);
					} catch (Error er) {
						LogUtil.printStackTrace(er);
					}
				}
			});
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView lblVideoLength;
		TextView lblVideoUptime;
		TextView lblTitle;
		ImageView imgVideoPic;
		ImageView imgDivider;
	}

	/**
	 * 转换播放时间
	 */
	private String getStrTimeLength(int seconds) {
		String str = "";
		// Builds hh:mm:ss with each part padded to two digits: 3725 gives hours 1, minutes 125/60
		// = 2 and seconds 5, so "01:02:05". Hours of 100 or more print all their digits.
		int int_hor = seconds / 3600;
		str += int_hor >= 10 ? int_hor + "" : "0" + int_hor;
		str += ":";
		int int_min = seconds % 3600 / 60;
		str += int_min >= 10 ? int_min + "" : "0" + int_min;
		str += ":";
		int int_sec = seconds % 60;
		str += int_sec >= 10 ? int_sec + "" : "0" + int_sec;
		return str;
	}
}
