/*
 * Shows saved favourites as rows with title and save date, in one of two modes picked by
 * setIsDelete. In delete mode each row shows a checkbox; checking it opens a confirmation dialog,
 * and confirming passes the item's tvVideoId to the IDelete callback, which does the actual
 * removal. In normal mode, tapping a row opens a detail activity chosen by the item's category id.
 * For the news-like categories, a NewsVideo is first read from the sohuCollect table and passed
 * along. Mode and row count are plain fields, so changes show only as rows are next bound, for
 * example after notifyDataSetChanged.
 */
package com.privilin.cnrvideo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.cnrvideo.MovieDetailActivity;
import com.privilin.cnrvideo.NewsDetailActivity;
import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.TvseriesDetailActivity;
import com.privilin.cnrvideo.VarietyDetailActivity;
import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.dba.CMyHelper;
import com.privilin.cnrvideo.model.Collect;
import com.privilin.cnrvideo.model.NewsVideo;
import com.privilin.cnrvideo.util.LogUtil;

import java.util.List;

public class CollectListAdatpter extends BaseAdapter {
	private Context context = null;
	private List<Collect> collectList;
	/**
	 * Copied from the list size at construction and changed only through setCount. getView calls
	 * collectList.get(position) for every position below it, so it must not exceed the list's real
	 * size; when it does, the exception is caught and the row is returned unbound.
	 */
	private int count = 0;
	private boolean isDelete = false;
	/**
	 * Receives the id picked for deletion. The adapter itself never removes anything from
	 * collectList.
	 */
	private IDelete del = null;

	public CollectListAdatpter(List<Collect> collectList, Context context,
			final IDelete del) {
		this.context = context;
		this.collectList = collectList;
		if (collectList != null) {
			this.count = collectList.size();
		}

		this.del = del;

	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int getCount() {
		return this.count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the Collect at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final IDelete collectDel = this.del;
			final ViewHolder holder;
			// A recycled view with no tag is treated like a missing one and a fresh row is
			// inflated.
			if (convertView == null || convertView.getTag() == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.collect_list_item, null);
				holder.lblTitle = (TextView) convertView
						.findViewById(R.id.lblVideoName);
				holder.lblCollectDate = (TextView) convertView
						.findViewById(R.id.lblCollectDate);
				holder.mCheckBox = (CheckBox) convertView
						.findViewById(R.id.mCheckBox);
				holder.videolayout = (RelativeLayout) convertView
						.findViewById(R.id.videolayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Collect collect = this.collectList.get(position);
			holder.lblTitle.setText(collect.getTitle());
			holder.lblCollectDate.setText(collect.getCollectDate());

			if (this.isDelete) {
				holder.mCheckBox.setVisibility(View.VISIBLE);
				// A reused row starts unchecked, whatever its previous item showed.
				holder.mCheckBox.setChecked(false);
				holder.mCheckBox.setButtonDrawable(R.drawable.close);
				// In delete mode the whole row forwards taps to the checkbox. performClick toggles
				// it and fires the checked-change listener below.
				holder.videolayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (holder.mCheckBox != null
								&& holder.mCheckBox.getVisibility() == View.VISIBLE) {
							holder.mCheckBox.performClick();
						}
					}
				});
				// Only a change to checked opens the dialog, and unchecking does nothing. Yes
				// leaves the box checked with the hover drawable. No restores the plain drawable
				// and unchecks, which fires this listener again with false, a no-op.
				holder.mCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									holder.mCheckBox
											.setButtonDrawable(R.drawable.close_hover);
									AlertDialog newDialog = new AlertDialog.Builder(
											context)
											.setTitle("删除确认")
											.setMessage("确认要删除此收藏吗？")
											.setPositiveButton(
													R.string.exit_yes,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															// collectDel is a final local copy of del so the
															// nested anonymous class can capture it.
															collectDel
																	.setDeleteId(collect
																			.getTvVideoId());
														}
													})
											.setNegativeButton(
													R.string.exit_no,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															holder.mCheckBox
																	.setButtonDrawable(R.drawable.close);
															holder.mCheckBox
																	.setChecked(false);
														}
													}).create();
									newDialog.show();
								}
							}
						});

			} else {
				// The checkbox listener from an earlier delete-mode bind stays attached but cannot
				// be reached while the box is GONE.
				holder.mCheckBox.setVisibility(View.GONE);
				holder.videolayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item is fetched again at click time using the captured position, so
						// it reflects the list as it is when tapped.
						Collect collect = collectList.get(position);
						// Branches are tested top to bottom and the first match wins. A category
						// id that matches no branch starts no activity.
						if (collect.getCategoryId() == Mconst.CATEGORY_NEWS || collect.getCategoryId() == Mconst.CATEGORY_ENTERTAINMENT || collect.getCategoryId() == Mconst.CATEGORY_FASHION) {
							Intent intent = new Intent(context,
									NewsDetailActivity.class);
							intent.putExtra("tvVideoId", collect.getTvVideoId());
							intent.putExtra("from", "collect");
							intent.putExtra("CategoryId",
									collect.getCategoryId());
							Bundle bundle = new Bundle();
							// The row read by qureryDb is serialized into the extras under
							// "newsVideo". It is an empty NewsVideo when no row matches.
							bundle.putSerializable("newsVideo",
									qureryDb(collect.getTvVideoId()));
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else if (collect.getCategoryId() == Mconst.CATEGORY_MOVIE) {
							Intent intent = new Intent(context,
									MovieDetailActivity.class);
							intent.putExtra("tvVideoId", collect.getTvVideoId());
							intent.putExtra("from", "collect");
							context.startActivity(intent);
						} else if (collect.getCategoryId() == Mconst.CATEGORY_VARIETY) {
							Intent intent = new Intent(context,
									VarietyDetailActivity.class);
							intent.putExtra("tvVideoId", collect.getTvVideoId());
							intent.putExtra("from", "collect");
							context.startActivity(intent);
						} else if (collect.getCategoryId() == Mconst.CATEGORY_MOVIE
								|| collect.getCategoryId() == Mconst.CATEGORY_TVSERIES) {
							Intent intent = new Intent(context,
									TvseriesDetailActivity.class);
							intent.putExtra("tvVideoId", collect.getTvVideoId());
							intent.putExtra("from", "collect");
							context.startActivity(intent);

						}
					}
				});
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
		return convertView;
	}

	private static class ViewHolder {
		RelativeLayout videolayout;
		CheckBox mCheckBox;
		TextView lblTitle;
		TextView lblCollectDate;
	}

	public interface IDelete {
		public void setDeleteId(int videoId);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Reads the first sohuCollect row whose id equals the argument and maps its columns onto a
	 * NewsVideo. With no matching row, or a failure while reading, it returns a blank NewsVideo
	 * rather than null. The cursor and helper are closed only when every earlier step succeeds.
	 */
	private NewsVideo qureryDb(int id) {
		CMyHelper helper = new CMyHelper(context);
		NewsVideo newsVideo = new NewsVideo();
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor c = db.rawQuery("select * from sohuCollect where id=" + id,
					null);
			if (c.moveToFirst()) {
				newsVideo = new NewsVideo();
				newsVideo.set_videoId(c.getLong(c.getColumnIndexOrThrow("id")));
				newsVideo
						.set_videoTitle(c.getString(c.getColumnIndex("title")));
				newsVideo.set_smallPic(c.getString(c
						.getColumnIndex("smallPic")));
				newsVideo.set_upTime(c.getString(c.getColumnIndex("upTime")));
				newsVideo.set_mp4Url(c.getString(c.getColumnIndex("mp4Url")));
				newsVideo.set_kindName(c.getString(c
						.getColumnIndex("typeName")));
				newsVideo
						.set_kindNames(c.getString(c.getColumnIndex("typeName")));
				// Free only when the director column holds "0", ignoring case. For example, "0"
				// gives free, while "1" or a null value gives not free.
				newsVideo.setIsFree(("0").equalsIgnoreCase(c.getString(c
						.getColumnIndex("director"))) ? true : false);
				newsVideo.setDes(c.getString(c.getColumnIndex("des")));
				newsVideo.setCategoryId(c.getInt(c
						.getColumnIndex("videoType")));
			}
			c.close();
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsVideo;
	}
}
