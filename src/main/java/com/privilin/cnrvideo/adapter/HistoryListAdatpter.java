/*
 * Lists play-history entries, each showing its title and how far it was watched. The edit flag
 * given at construction fixes the mode. In edit mode, tapping a row or its delete button asks for
 * confirmation, then deletes the matching PlayHistory row on the DbThreadPoolWrap pool and sends
 * message 2 to the handler so the owner can react. Otherwise, tapping a row resumes playback
 * through startPlay at the saved position. The displayed count is held apart from the list and can
 * be changed by setCount.
 */
package com.privilin.cnrvideo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.dba.CMyHelper;
import com.privilin.cnrvideo.model.PlayHistory;
import com.privilin.cnrvideo.player.MAppPlayer;
import com.privilin.cnrvideo.util.DbThreadPoolWrap;
import com.privilin.cnrvideo.util.LogUtil;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class HistoryListAdatpter extends BaseAdapter {
	private Context context = null;
	private ArrayList<PlayHistory> playHistoryList;
	/**
	 * One helper is created per adapter. The db field is reassigned by each delete task on the
	 * pool and closed in that task's finally block.
	 */
	CMyHelper helper = null;
	SQLiteDatabase db = null;
	/**
	 * Set only in the constructor, so changing mode means building a new adapter.
	 */
	private boolean bianjiStatus=false;
	/**
	 * Receives what(2) after a delete statement completes without throwing; this is the only
	 * message the adapter sends.
	 */
	private Handler mHandler;
	/**
	 * Like the collect adapter's count, it is copied at construction and can drift from the list
	 * through setCount. A position past the list's end throws inside getView's try, leaving that
	 * row unbound.
	 */
	private int count = 0;
	public HistoryListAdatpter(ArrayList<PlayHistory> playHistoryList,
			Context context,boolean bianjiStatus,Handler mHandler) {
		this.context = context;
		this.playHistoryList = playHistoryList;
		this.bianjiStatus=bianjiStatus;
		this.mHandler=mHandler;
		if(playHistoryList!=null){
			this.count = playHistoryList.size();
		}
		helper = new CMyHelper(this.context);
	}
	public void setCount(int count){
		this.count = count;
	}
	@Override
	public int getCount() {
		return count;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is discarded, so recycled views
			// are never reused and the stored tag is never read back.
			convertView = inflater.inflate(
					R.layout.playhistory_list_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.lblTitle = (TextView) convertView
					.findViewById(R.id.lblVideoName);
			holder.lblHistoryDate = (TextView) convertView
					.findViewById(R.id.lblHistoryDate);
			holder.btnDelete = (Button) convertView
					.findViewById(R.id.btnDelete);
			convertView.setTag(holder);
			// When the list is empty or null, the freshly inflated row is returned blank.
			if (playHistoryList != null&&playHistoryList.size()>0) {
				final PlayHistory playHistory = playHistoryList.get(position);
				if(playHistory!=null){
					try {
						holder.lblTitle.setText(playHistory.getPlayTitle());
						// getOldDuration is in milliseconds, as stringForTime divides by 1000. If
						// it is null, the exception is caught here, leaving the label unset while
						// the click setup below still runs.
						holder.lblHistoryDate.setText("已看"
								+ stringForTime((playHistory.getOldDuration()).intValue()));
					} catch (Exception e) {
						LogUtil.printStackTrace(e);
					} catch (Error er) {
						LogUtil.printStackTrace(er);
					}
					if (bianjiStatus) {
						// In edit mode a tap anywhere on the row forwards to the delete button.
						convertView.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								holder.btnDelete.performClick();
							}
						});
						holder.btnDelete.setVisibility(View.VISIBLE);
						holder.btnDelete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog newDialog = new AlertDialog.Builder(
										context)
										.setMessage(
												"确认要删除"
														+ playHistory
																.getPlayTitle() + "吗?")
										.setPositiveButton(
												R.string.exit_yes,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// The delete runs off the UI thread. If execSQL
														// throws, the message is skipped and the error is
														// only logged.
														Runnable r=new Runnable(){
															@Override
															public void run() {
																try {
																	db = helper
																			.getWritableDatabase();
																	db.execSQL("delete from PlayHistory where playId="
																			+ playHistory
																					.getPlayId());
																	mHandler.sendEmptyMessage(2);
																} catch (Exception e) {
																	LogUtil.printStackTrace(e);
																} catch (Error er) {
																	LogUtil.printStackTrace(er);
																} finally {
																	if (db != null) {
																		db.close();
																	}
																}
															}
														};
														DbThreadPoolWrap.getThreadPool().executeTask(r);
													}
												})
										.setNegativeButton(R.string.exit_no,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														try {

															dialog.dismiss();
														} catch (Exception e) {
															LogUtil.printStackTrace(e);
														}
													}
												}).create();
								newDialog.show();
							}
						});
					}else{
						holder.btnDelete.setVisibility(View.INVISIBLE);
						convertView.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// t is the saved position in seconds, for example 125000 ms gives
								// 125. It stays 0 when the duration can't be read.
								int t = 0;
								try {
									t = playHistory.getOldDuration().intValue() / 1000;
								} catch (Exception e) {
									LogUtil.printStackTrace(e);
								}
								startPlay(playHistory, t);
							}
						});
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

	/**
	 * Splits milliseconds into hours, minutes and seconds. For example, 3725000 gives 3725 s, then
	 * 1 h, 2 min and 5 s, shown as "1:02:05". 65000 has no hours and is shown as "01:05". Digits
	 * follow the default locale.
	 */
	private String stringForTime(int timeMs) {
		StringBuilder mFormatBuilder;
		Formatter mFormatter;
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : mFormatter.format("%02d:%02d", minutes,
				seconds).toString();
	}

	private static class ViewHolder {
		TextView lblTitle;
		TextView lblHistoryDate;
		Button btnDelete;
	}
	
	
	/**
	 * Both paths start MAppPlayer. A nonzero tvVideoId sends episode extras: the play order as
	 * "ji", iparts 1 and the parsed subject id. Otherwise it sends playId and the seconds t, plus
	 * url, title and player type only when the subject id is "9". A non-numeric subject id makes
	 * parseLong throw, and a null one makes equals throw in the second path. Either way the
	 * exception is logged and no activity starts.
	 */
	public void startPlay(PlayHistory playHistory, int t) {
		try {
			Intent intent = new Intent();
			if (playHistory.getTvVideoId() != null
					&& playHistory.getTvVideoId() != 0) {
				//电视剧
				intent.setClass(context, MAppPlayer.class);
				intent.putExtra("tvVideoId", playHistory.getTvVideoId());
				intent.putExtra("ji", playHistory.getPlayOrder());
				intent.putExtra("iparts", 1);
				intent.putExtra("playFromHistory", true);
				intent.putExtra("subjectId",Long.parseLong(playHistory.getSubjectId()));
			} else {
				intent.setClass(context, MAppPlayer.class);
				intent.putExtra("playId", playHistory.getPlayId());//视频的ID
				intent.putExtra("t", t);
				if(playHistory.getSubjectId().equals(String.valueOf(9))){//9是新闻
					intent.putExtra("playerType", 0);
					intent.putExtra("subjectId",Long.parseLong(playHistory.getSubjectId()));
					intent.putExtra("videoTitle", playHistory.getPlayTitle());
					intent.putExtra("url", playHistory.getPlayMp4());
					intent.putExtra("playFromHistory", true);
				}
			}
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
	}
	
	
}
