/*
 * Binds a list of NewsVideo items to rows that show a thumbnail, description, upload time, title
 * and a badge for items that are not free. Row views are looked up once per inflated row and kept
 * in a ViewHolder stored as the row's tag, so recycled rows skip the lookups. The thumbnail is
 * loaded through the shared ImageWorker. Each row's play button starts MAppPlayer with that item's
 * URL, title and id.
 */
package com.privilin.cnrvideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.model.NewsVideo;
import com.privilin.cnrvideo.player.MAppPlayer;
import com.privilin.common.imageloader.ImageWorker;

import java.util.List;

public class ChannelListAdapter extends BaseAdapter {

	/**
	 * May be null. getCount then reports 0, so getItem and getView, which index it directly, are
	 * not called.
	 */
	private List<NewsVideo> list;
	private Context mContext;
	private ImageWorker iWorker;
	/**
	 * Boxed, so it is unboxed when tested in getView (see the comment there).
	 */
	private Boolean relatedList;

	public ChannelListAdapter(List<NewsVideo> list, Context mContext, ImageWorker iWorker, Boolean relatedList) {
		this.list = list;
		this.mContext = mContext;
		this.iWorker = iWorker;
		this.relatedList = relatedList;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids follow list order and do not stay with an item
		// when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The layout is chosen only when a row is first inflated, and recycled rows keep it.
			// Both layouts must contain every id looked up below. A null relatedList throws on
			// unboxing.
			if(relatedList){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.channel_list_item, null);
			Log.e(ChannelListAdapter.class.toString(), "1");
			}
			else{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_listview, null);
			Log.e(ChannelListAdapter.class.toString(), "2");

			}
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.daoyan = (TextView) convertView.findViewById(R.id.txt_daoyan);
			holder.vip_img = (ImageView) convertView.findViewById(R.id.vip_img);
			holder.yanyuan = (TextView) convertView.findViewById(R.id.txt_yanyuan);
			holder.button = (Button) convertView.findViewById(R.id.palyBtn);
			holder.title = (TextView) convertView.findViewById(R.id.title);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Called on every bind, including recycled rows, so the reused ImageView is handed the
		// current item's picture rather than keeping the previous one.
		iWorker.loadImage(list.get(position).get_smallPic(), holder.image);
		final NewsVideo newsVideo = list.get(position);
		holder.daoyan.setText("简介：" + newsVideo.getDes());
		holder.yanyuan.setText(newsVideo.get_upTime());
		holder.title.setText(newsVideo.get_videoTitle());
		// Visibility is set in both branches because a recycled row would otherwise keep the
		// previous item's badge state. INVISIBLE keeps the badge's space in the layout, so the row
		// does not shift.
		if (newsVideo.getIsFree()) {
			holder.vip_img.setVisibility(View.INVISIBLE);
		} else {
			holder.vip_img.setVisibility(View.VISIBLE);
		}
		// A new listener replaces the old one on every bind, so a recycled button always plays the
		// item now shown. newsVideo is final so the anonymous class can capture it.
		holder.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MAppPlayer.class);
				intent.putExtra("url", newsVideo.get_mp4Url());
				intent.putExtra("videoTitle", newsVideo.get_videoTitle());
				// playerType 0, subjectId 9 and playFromHistory false are the same for every row.
				// Only url, videoTitle and playId vary per item.
				intent.putExtra("playerType", 0);
				intent.putExtra("playId", newsVideo.get_videoId());
				intent.putExtra("subjectId",9L );
				intent.putExtra("playFromHistory", false);
				mContext.startActivity(intent);

			}
		});
		return convertView;
	}

	/**
	 * Non-static inner class, so each holder keeps a reference to its adapter.
	 */
	class ViewHolder {
		private ImageView image;
		private TextView daoyan;
		private TextView title;
		private TextView yanyuan;
		private Button button;
		private ImageView vip_img;
	}
}
