/*
 * Binds a list of Video items to banner views for a gallery-style widget. Each banner shows the
 * video's large horizontal picture stretched to fit, plus a badge that appears only for non-free
 * videos. getScale gives a size factor that halves with each step away from offset zero.
 */
package com.privilin.cnrvideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.medium.DataProvider;
import com.privilin.cnrvideo.model.Video;
import com.privilin.cnrvideo.util.LogUtil;

import java.util.List;

public class NewImageGalleryAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Static, so every instance shares it, and each new adapter overwrites it with the current
	 * display width in pixels.
	 */
	public static int width;
	private List<Video> videoList;

	public NewImageGalleryAdapter(Context ctx, List<Video> videoList) {
		super();
		this.mContext = ctx;
		this.videoList = videoList;
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		Activity activity = (Activity) mContext;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public float getScale(boolean focused, int offset) {
		// Halves per step of distance in either direction: offset 0 gives 1.0, and offset 2 or -2
		// gives 1/2^2 = 0.25.
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			// A recycled view is reused only if it carries a ViewHolder tag; otherwise the banner
			// layout is inflated and its two image views cached.
			if (convertView == null || convertView.getTag() == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.newgallery_banner, null);
				
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imge_banner);
				holder.vip_img = (ImageView) convertView
						.findViewById(R.id.vip_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (videoList != null) {
				Video video = videoList.get(position);
				if (video != null) {
					String ssPic =  video.getHorBigPic();
					// The picture URL is stored as the view's tag before DataProvider is asked to
					// load it into that view.
					holder.imageView.setTag(ssPic);
					DataProvider.getInstance().getImage(ssPic, holder.imageView, 1);
					holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					if(video.getIsFree()){
						// INVISIBLE hides the badge but keeps its layout space.
						holder.vip_img.setVisibility(View.INVISIBLE);
					} else {
						holder.vip_img.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageView;
		ImageView vip_img;
	}
}
