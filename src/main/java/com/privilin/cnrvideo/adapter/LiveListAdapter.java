/*
 * Binds TvVideo items to tv_list_item rows using a view holder. Each inflated row keeps its four
 * child views in a ViewHolder stored as its tag, so recycled rows skip findViewById. Every call
 * rebinds all fields, and the logo is fetched through the supplied ImageWorker.
 */
package com.privilin.cnrvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.model.TvVideo;
import com.privilin.common.imageloader.ImageWorker;

import java.util.List;

/**
 * 直播频道列表：台标、频道名、正在播出和下一节目。点击由所在的 ListView 处理。
 */
public class LiveListAdapter extends BaseAdapter {

	/**
	 * Held by reference and not copied, so changes the owner makes to this list show on the next
	 * redraw.
	 */
	private List<TvVideo> list;
	private Context mContext;
	private ImageWorker iWorker;

	public LiveListAdapter(List<TvVideo> list, Context mContext, ImageWorker iWorker) {
		this.list = list;
		this.mContext = mContext;
		this.iWorker = iWorker;
	}

	@Override
	public int getCount() {
		// 取频道失败时列表为 null，按空列表处理
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Has no null guard; the list view only asks for positions below getCount, which is 0 when
		// the list is null.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and tagged; a recycled row carries its holder with it.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tv_list_item, null);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.live_logo);
			holder.name = (TextView) convertView.findViewById(R.id.live_name);
			holder.now = (TextView) convertView.findViewById(R.id.live_now);
			holder.next = (TextView) convertView.findViewById(R.id.live_next);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TvVideo tv = list.get(position);
		// Every field is rewritten on each bind so a recycled row never keeps the previous
		// channel's text. The logo load is handed to iWorker together with its target view.
		iWorker.loadImage(tv.getLogo(), holder.logo);
		holder.name.setText(tv.getName());
		holder.now.setText("正在播出：" + tv.getCurContent());
		holder.next.setText("下一节目：" + tv.getNextContent());
		return convertView;
	}

	/**
	 * Caches one row's child views and is stored as that row's tag.
	 */
	class ViewHolder {
		private ImageView logo;
		private TextView name;
		private TextView now;
		private TextView next;
	}
}
