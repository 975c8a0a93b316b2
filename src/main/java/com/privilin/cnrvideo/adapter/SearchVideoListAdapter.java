/*
 * Binds search results of type Video to rows with a cover image, title, a one-line credit and
 * description summary, and a length label. The wording of the summary and the length label depend
 * on the video's category: the variety category names a host, movies show running time, and other
 * categories show an episode count. The cover comes from the first non-empty of three picture
 * fields.
 */
package com.privilin.cnrvideo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.medium.DataProvider;
import com.privilin.cnrvideo.model.Video;
import com.privilin.cnrvideo.util.FormatUtil;

import java.util.List;

public class SearchVideoListAdapter extends BaseAdapter {
	private List<Video> videoListBig = null;
	private LayoutInflater inflater= null;
	public SearchVideoListAdapter(Context context, List<Video> videoList) {
		super();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.videoListBig = videoList;
	}

	@Override
	public int getCount() {
		return videoListBig.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Video itself rather than the position.
		return videoListBig.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.search_video_list_item, null);
			holder.imgVideoPic = (ImageView) convertView.findViewById(R.id.imgVideoCover);
			holder.lblTitle = (TextView) convertView.findViewById(R.id.lblVideoTitle);
			holder.lblVideoActor = (TextView) convertView.findViewById(R.id.lblVideoActor);
			holder.lblVideoLength = (TextView) convertView.findViewById(R.id.lblVideoLength);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Video video = this.videoListBig.get(position);
		// Logs every bound item at error level under this class's name.
		Log.e(SearchVideoListAdapter.class.toString(), video.toString());
		holder.lblTitle.setText(video.getSubjectTitle());

		// For the variety category the performer prefix is 主持人 (host); other categories use 主演
		// (starring).
		if (video.getCategoryId() == Mconst.CATEGORY_VARIETY) {
			//文艺&综艺 字段要修改主持人、主演
			String temp = "";
			String ma = video.getMainActor();
			if (ma != null && ma.length() > 0) {
				temp = temp + "主持人：" + ma + " ";
			}

			// 内容简介
			String des = video.getDes();
			if (des != null && des.length() > 0) {
				temp = temp + "简介：" + des + " ";
			}

			// The summary is cut to its first 25 characters. For example, 主演： plus a two-character
			// name and a space takes 6, leaving at most 19 for 简介： and the description.
			if (temp.length() > 25) {
				temp = temp.substring(0, 25);
			}

			holder.lblVideoActor.setText(temp);
		} else {
			String temp = "";
			String ma = video.getMainActor();
			if (ma != null && ma.length() > 0) {
				temp = temp + "主演：" + ma + " ";
			}

			// 内容简介
			String des = video.getDes();
			if (des != null && des.length() > 0) {
				temp = temp + "简介：" + des + " ";
			}
			if (temp.length() > 25) {
				temp = temp.substring(0, 25);
			}
			holder.lblVideoActor.setText(temp);
		}

		//内容总长时间
		if (video.getCategoryId() == Mconst.CATEGORY_MOVIE) {
			// Movies show their duration formatted by FormatUtil; every other category shows the
			// episode count followed by 集.
			holder.lblVideoLength.setText(FormatUtil.secondToString(video.getTimeLength()));
		} else {		
			holder.lblVideoLength.setText(video.getVcount() + "集");
		}
		//缩略图设置
		if(video.getHorBigPic()!= null && video.getHorBigPic().length()>0){
			// Picture order is horizontal big, then horizontal small, then the small picture taken
			// as is. Positions below 15 pass mode 1 to DataProvider and later ones pass 2.
			holder.imgVideoPic.setTag(video.getHorBigPic());
			if (position < 15) {
				DataProvider.getInstance().getImage(holder.imgVideoPic.getTag()
						.toString(), holder.imgVideoPic, 1);
			} else {
				DataProvider.getInstance().getImage(holder.imgVideoPic.getTag()
						.toString(), holder.imgVideoPic, 2);
			}
		}else if (video.getHorSmallPic()!= null && video.getHorSmallPic().length()>0) {
			holder.imgVideoPic.setTag(video.getHorSmallPic());
			if (position < 15) {
				DataProvider.getInstance().getImage(holder.imgVideoPic.getTag()
						.toString(), holder.imgVideoPic, 1);
			} else {
				DataProvider.getInstance().getImage(holder.imgVideoPic.getTag()
						.toString(), holder.imgVideoPic, 2);
			}
		}else{
			holder.imgVideoPic.setTag(video.getSmallPic());
			if (position < 15) {
				DataProvider.getInstance().getImage(video.getSmallPic(),
						holder.imgVideoPic, 1);
			} else {
				DataProvider.getInstance().getImage(video.getSmallPic(),
						holder.imgVideoPic, 2);
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView lblVideoActor;
		TextView lblVideoLength;
		TextView lblTitle;
		ImageView imgVideoPic;
	}
}
