/*
 * Binds a list of Video objects to rows of a list widget and reuses row views through a ViewHolder
 * kept as each view's tag. getView fills in the title, play count and score. It also shows either
 * the latest episode title or the main actor, shows either the running time or the episode count,
 * and hands the cover image to DataProvider. Cover sources are tried in order: large horizontal,
 * then small horizontal, then small picture. While isEnable is true, tapping the row or its arrow
 * opens a detail screen chosen by the adapter's categoryId and passes the Video as a serializable
 * extra. Any Exception or Error raised while binding is only logged.
 */
package com.privilin.cnrvideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.privilin.cnrvideo.MovieDetailActivity;
import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.TvseriesDetailActivity;
import com.privilin.cnrvideo.VarietyDetailActivity;
import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.medium.DataProvider;
import com.privilin.cnrvideo.model.Video;
import com.privilin.cnrvideo.util.DateUtil;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.Tools;

import java.text.DecimalFormat;
import java.util.List;

public class VideoListAdatpter extends BaseAdapter {

	private List<Video> videoList;
	private LayoutInflater inflater;
	private Context context;
	private int categoryId=0;
	/**
	 * Placeholder cover shown in every row before its real image is requested. It is decoded once
	 * per adapter: video_cover for the two- and four-argument constructors, image_bg for the
	 * categoryId constructor.
	 */
	private Bitmap bitmap;
	/**
	 * One decimal place for scores, e.g. 7.5 shows "7.5" and 9 shows "9.0"; myformat2 is used only
	 * for exactly 10, so it shows "10" instead of "10.0".
	 */
	DecimalFormat myformat = new DecimalFormat("#0.0") ;
	DecimalFormat myformat2 = new DecimalFormat("#0") ;
	/**
	 * When false, getView disables each row it binds and attaches no click listeners; a change
	 * only affects rows bound afterwards.
	 */
	private boolean isEnable =true ;

	public VideoListAdatpter(List videoList, Context context) {
		this.context = context;
		this.videoList = videoList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (bitmap == null) {
			bitmap = Tools.getBitmapFromResources(context, R.drawable.video_cover);
		}
	}
	
	/**
	 * categoryId picks the detail activity opened on click. With the other constructors it stays
	 * 0, which matches neither CATEGORY_MOVIE (1) nor CATEGORY_VARIETY (7), so clicks open
	 * TvseriesDetailActivity.
	 */
	public VideoListAdatpter(List videoList, Context context,int categoryId) {
		this.context = context;
		this.videoList = videoList;
		this.categoryId=categoryId;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (bitmap == null) {
			bitmap = Tools.getBitmapFromResources(context, R.drawable.image_bg);
		}
	}
	
	public VideoListAdatpter(List videoList, Context context,int tag1,int tag2){
		this.context=context;
		this.videoList=videoList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(bitmap==null){
			bitmap=Tools.getBitmapFromResources(context, R.drawable.video_cover);
		}
	}

	public int getCount() {
		// A null list is treated as zero rows.
		return videoList == null ? 0 : videoList.size();
	}

	public Object getItem(int position) {
		// Returns the index itself, not the Video; callers needing the Video must read it from the
		// list at that index.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public boolean getEnable(){
		return isEnable;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder{
		TextView lblTitle,lblVideoRate,lblFen,lblBofangcishu,lblPlayNum,lblVideoActor, lblVideoLength ;
		ImageView imgVideoPic,imgDivider2,imgArrow ;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			// A fresh row is inflated whenever the recycled view has no ViewHolder tag, so the
			// cast in the else branch never sees a foreign tag.
			if (convertView == null || convertView.getTag() == null
					|| !(convertView.getTag() instanceof ViewHolder)) {
				convertView = inflater
						.inflate(R.layout.video_list_item, null);
				holder = new ViewHolder();
				holder.imgArrow 		= (ImageView)convertView.findViewById(R.id.imgArrow1);
				holder.lblTitle 		= (TextView)convertView.findViewById(R.id.lblVideoTitle);
				holder.lblBofangcishu 	= (TextView)convertView.findViewById(R.id.lblBofangcishu);
				holder.lblPlayNum 		= (TextView)convertView.findViewById(R.id.lblPlayNum);
				holder.lblFen           = (TextView)convertView.findViewById(R.id.lblFen);
				holder.lblVideoRate 	= (TextView)convertView.findViewById(R.id.lblVideoRate);
				holder.lblVideoActor 	= (TextView)convertView.findViewById(R.id.lblVideoActor);
				holder.lblVideoLength 	= (TextView)convertView.findViewById(R.id.lblVideoLength);
				holder.imgDivider2 		= (ImageView)convertView.findViewById(R.id.imgDivider2);
				holder.imgVideoPic 		= (ImageView)convertView.findViewById(R.id.imgVideoCoverList);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.imgVideoPic.setImageBitmap(bitmap);
			}

			// A position past the end of the list leaves the row as it was inflated or recycled,
			// with no fields rebound.
			if (videoList != null && videoList.size() > position) {
				final Video video = videoList.get(position);

				if (video.getSubjectTitle() != null
						&& !video.getSubjectTitle().toString().trim()
								.equals("")) {
					holder.lblTitle.setText(video.getSubjectTitle());
				} else {
					holder.lblTitle.setText("");
				}

				// Only a positive count is shown; null, zero or negative counts display "0".
				if (video.getPlayNum() != null
						&& !video.getPlayNum().toString().equals("")
						&& video.getPlayNum() > 0) {
					holder.lblPlayNum.setText(video.getPlayNum()
							.toString());
				} else {
					holder.lblPlayNum.setText("0");
				}

				// A null or non-positive score counts as unrated. For example, 10.0 goes through
				// myformat2 as "10", while 8.5 goes through myformat as "8.5".
				if (video.getScore() != null
						&& !video.getScore().toString().equals("")
						&& video.getScore() > 0) {
					holder.lblFen.setText("分");
					holder.lblFen.setVisibility(View.VISIBLE);
					holder.lblVideoRate.setVisibility(View.VISIBLE);
		
					if (video.getScore() == 10.0f)
						holder.lblVideoRate.setText(myformat2.format(video.getScore()));
					else
						holder.lblVideoRate.setText(myformat.format(video.getScore()));
				} else {
					holder.lblFen.setText("暂无评分");
					holder.lblVideoRate.setText("");
					// For category id 8 both score labels are hidden; every other category keeps
					// the unrated text visible.
					if (video.getCategoryId() == 8) {
						holder.lblFen.setVisibility(View.GONE);
						holder.lblVideoRate.setVisibility(View.GONE);
					} else {
						holder.lblFen.setVisibility(View.VISIBLE);
						holder.lblVideoRate.setVisibility(View.VISIBLE);
					}
				}

				// 综艺显示最新一期标题，其余显示主演
				if (video.getCategoryId() == Mconst.CATEGORY_VARIETY) {
					if (video.getLastTitle() != null
							&& !video.getLastTitle().toString().trim()
									.equals("")) {
						holder.lblVideoActor
								.setText(video.getLastTitle());
					} else {
						holder.lblVideoActor.setText("");
					}
				} else {
					if (video.getMainActor() != null
							&& !video.getMainActor().toString().trim()
									.equals("")) {
						holder.lblVideoActor.setText(video.getMainActor());
					} else {
						holder.lblVideoActor.setText("");
					}
				}
				// The second divider is hidden for every row, whatever the category.
				holder.imgDivider2.setVisibility(View.GONE);
				// Movies show their running time as formatted by DateUtil; every other category
				// shows the episode count. For example, total 40 and vcount 40 gives "40集(全)",
				// while vcount 12 gives "12集".
				if (video.getCategoryId() == Mconst.CATEGORY_MOVIE) {
					if (video.getTimeLength() != null
							&& !video.getTimeLength().toString().trim()
									.equals("")
							&& video.getTimeLength() > 0) {
						holder.lblVideoLength.setText(DateUtil
								.getStrTimeLength(video.getTimeLength()));
					} else {
						holder.lblVideoLength.setText("");
					}
				} else {
					
					 if(video.getTotal()==video.getVcount()){
						 holder.lblVideoLength.setText(video.getVcount()+"集(全)");
						 
						 } else {
							 holder.lblVideoLength.setText(video.getVcount()+"集");
						 }
				}

				// FIT_XY stretches the cover to fill the view without keeping its aspect ratio.
				holder.imgVideoPic.setScaleType(ScaleType.FIT_XY);
				// The placeholder is set again on every bind, so a recycled row does not keep the
				// previous item's cover while the new one is requested.
				holder.imgVideoPic.setImageBitmap(bitmap);
				if (video.getHorBigPic() != null
						&& video.getHorBigPic().length()>0) {
					// The tag records which URL this view was last asked to show, replacing the
					// URL from any earlier bind of the same view.
					holder.imgVideoPic.setTag(video.getHorBigPic());
					// The last argument is 1 for the first fifteen positions and 2 after that; for
					// example, row 14 passes 1 and row 15 passes 2.
					DataProvider.getInstance().getImage(
							video.getHorBigPic(),
							holder.imgVideoPic,
							position < 15 ? 1 : 2
									);
				} else {
					if(video.getHorSmallPic()!=null&&video.getHorSmallPic().length()>0){
					holder.imgVideoPic.setTag(video.getHorSmallPic());
		
					DataProvider.getInstance().getImage(
							video.getHorSmallPic(),
							holder.imgVideoPic,
					
							position < 15 ? 1 : 2
									);
					}
					else{
						holder.imgVideoPic.setTag(video.getSmallPic());
						DataProvider.getInstance().getImage(
								video.getSmallPic(),
								holder.imgVideoPic,
						
								position < 15 ? 1 : 2
										);
					}


				}
				
				// Listeners are replaced on each bind, so a recycled row opens the Video captured
				// for its current position.
				if(isEnable){
					convertView.setEnabled(true);
					holder.imgArrow.setOnClickListener(new OnClickListener() {
	
						public void onClick(View v) {
							Intent intent = null;
							// Uses the adapter's categoryId, not video.getCategoryId(), so every
							// row of one adapter opens the same kind of detail screen.
							if(categoryId == Mconst.CATEGORY_MOVIE){
								intent = new Intent(context,MovieDetailActivity.class);
							} else if (categoryId == Mconst.CATEGORY_VARIETY) {
								intent = new Intent(context,
										VarietyDetailActivity.class);
							} else {
								intent = new Intent(context,
										TvseriesDetailActivity.class);
							}
							Bundle bundle = new Bundle();
							bundle.putSerializable("video", video);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
	
					});
	
					convertView.setOnClickListener(new OnClickListener() {
	
						public void onClick(View v) {
							Intent intent = null;
							if(categoryId == Mconst.CATEGORY_MOVIE){
								intent = new Intent(context,MovieDetailActivity.class);
							} else if (categoryId == Mconst.CATEGORY_VARIETY) {
								intent = new Intent(context,
										VarietyDetailActivity.class);
							} else {
								intent = new Intent(context,
										TvseriesDetailActivity.class);
							}
							Bundle bundle = new Bundle();
							bundle.putSerializable("video", video);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
	
					});
				}else{
					convertView.setEnabled(false);
				}
	
			}
		} catch (Exception e) {
			// Both Exception and Error are only logged, so getView returns whatever convertView
			// holds at that point, which may be a partly filled row.
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
		return convertView;
	}

}
