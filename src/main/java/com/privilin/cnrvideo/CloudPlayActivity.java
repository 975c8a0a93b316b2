/*
 * Keeps the user's cloud play records in memory and feeds them to a ListView through an inner
 * adapter. loadPage runs each request on a pooled worker and posts the result back to mHandler.
 * Only the handler, on the main thread, changes cloudPlayList, page, loading and lastPage. The
 * first load, a return to this screen, the end of the list being reached and a successful delete
 * all lead to loadPage. Page 1 replaces the list and later pages append to it, while the edit flag
 * decides in getView whether a row tap deletes or plays.
 */
package com.privilin.cnrvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.httputil.HttpDataUtil;
import com.privilin.cnrvideo.model.CloudPlay;
import com.privilin.cnrvideo.player.MAppPlayer;
import com.privilin.cnrvideo.util.DateUtil;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.ThreadPoolWrap;

import java.util.ArrayList;

/**
 * 云播放记录: the logged-in user's play positions kept on the server, read a page at a time as the
 * list is scrolled to its end. The edit button shows each row's delete button; otherwise a tap
 * resumes the video in MAppPlayer from the stored position.
 */
public class CloudPlayActivity extends WapForbiddenActivity {

	/**
	 * Sent to the server as the page size and also used to detect the end, so changing it changes
	 * both the request and the rule for when paging stops.
	 */
	private static final int PAGE_SIZE = 10;

	private ListView mListView;

	private Button imgbtnEdit;

	/**
	 * The adapter's backing list, changed only in mHandler on the main thread and read by the
	 * adapter.
	 */
	private ArrayList<CloudPlay> cloudPlayList = new ArrayList<CloudPlay>();

	private CloudPlayAdapter cloudPlayAdapter;

	/**
	 * true : 点击编辑过 ， false no
	 */
	private boolean bianjiStatus;

	/** The last page read; a page shorter than PAGE_SIZE is the last one. */
	private int page;

	/**
	 * Set before a request is queued and cleared when its reply arrives, even an empty one, so the
	 * scroll listener never queues a second request while one is pending.
	 */
	private boolean loading;

	/**
	 * Once true, the scroll listener asks for no more pages; it is recomputed whenever a non-null
	 * page arrives.
	 */
	private boolean lastPage;

	/**
	 * Shared pool on which the list reads and deletes run, keeping network work off the main
	 * thread.
	 */
	private ThreadPoolWrap tp;

	/** 1: a page arrived (arg1 = its index, obj = its records); 2: a record was deleted. */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					// Cleared even when the request failed and obj is null; page is then left
					// unchanged, so the next scroll to the end asks for the same page again.
					loading = false;
					if (msg.obj != null) {
						ArrayList<CloudPlay> list = (ArrayList<CloudPlay>) msg.obj;
						// Page 1 means a full reload (first load, return from the player or after
						// a delete), so the old rows are dropped first.
						if (msg.arg1 == 1) {
							cloudPlayList.clear();
						}
						cloudPlayList.addAll(list);
						// Example: a first page of 10 rows leaves lastPage false; a second page of
						// 4 rows sets page to 2 and lastPage to true, so scrolling stops loading.
						page = msg.arg1;
						lastPage = list.size() < PAGE_SIZE;
						cloudPlayAdapter.notifyDataSetChanged();
					}
					break;
				case 2:
					// After a delete the list is reloaded from page 1 rather than the row being
					// removed locally, so the rows and page count follow the server.
					loadPage(1);
					break;
				}
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error e) {
				LogUtil.printStackTrace(e);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.cloudplay_activity);
			tp = ThreadPoolWrap.getThreadPool();
			mListView = (ListView) findViewById(R.id.mListView);
			cloudPlayAdapter = new CloudPlayAdapter();
			mListView.setAdapter(cloudPlayAdapter);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Fires when the last row is on screen: with 10 rows, first visible 6 and 4
					// visible, 6 + 4 >= 10 asks for page + 1. The totalItemCount > 0 test keeps an
					// empty list from asking before page 1 has come back.
					if (!loading && !lastPage && totalItemCount > 0
							&& firstVisibleItem + visibleItemCount >= totalItemCount) {
						loadPage(page + 1);
					}
				}
			});

			imgbtnEdit = (Button) findViewById(R.id.imgbtnEdit);
			imgbtnEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button's own label holds the edit state; the flag follows it, and the
					// redraw shows or hides the delete button on every row.
					if ("编辑".equals(imgbtnEdit.getText().toString().trim())) {
						imgbtnEdit.setText("确认");
						bianjiStatus = true;
					} else {
						imgbtnEdit.setText("编辑");
						bianjiStatus = false;
					}
					cloudPlayAdapter.notifyDataSetChanged();
				}
			});
			// The first read fills the list; the scroll listener takes over from there.
			loadPage(1);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
	}

	@Override
	protected void onRestart() {
		// The player stores the position when it closes, so the list is read again on return.
		loadPage(1);
		super.onRestart();
	}

	/**
	 * Marks a request as pending and reads the page on a worker. The reply, null on any failure,
	 * always comes back as message 1 with the page index in arg1.
	 */
	private void loadPage(final int pageIndex) {
		loading = true;
		Runnable t = new Runnable() {
			@Override
			public void run() {
				ArrayList<CloudPlay> list = null;
				try {
					list = HttpDataUtil.getCloudPlayList(Mconst.user.getPassPort(),
							Mconst.user.getId().toString(), String.valueOf(pageIndex),
							String.valueOf(PAGE_SIZE), "10");
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				}
				// Sent even when list is null so that loading is cleared and a later scroll can
				// retry.
				mHandler.obtainMessage(1, pageIndex, 0, list).sendToTarget();
			}
		};
		tp.executeTask(t);
	}

	/**
	 * Deletes by user id and video id on a worker. Only a call that returns without an exception
	 * posts message 2, so a failed delete leaves the list as it was.
	 */
	private void delete(final CloudPlay cloudPlay) {
		Runnable t = new Runnable() {
			@Override
			public void run() {
				try {
					HttpDataUtil.deleteCloudPlay(Mconst.user.getId().toString(),
							String.valueOf(cloudPlay.getVid()));
					mHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				}
			}
		};
		tp.executeTask(t);
	}

	/** Resumes the record's media file from its stored position (t, in seconds). */
	private void startPlay(CloudPlay cloudPlay) {
		Intent intent = new Intent(this, MAppPlayer.class);
		intent.putExtra("playId", cloudPlay.getVid());
		intent.putExtra("t", cloudPlay.getT());
		startActivity(intent);
	}

	private class CloudPlayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rows come only from cloudPlayList, so the list view shows whatever the handler last
			// put there.
			return cloudPlayList.size();
		}

		@Override
		public Object getItem(int position) {
			return cloudPlayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused, so the
			// listeners set below always belong to this row's record.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.playhistory_list_item, null);
			final Button btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
			// The watched label below passes t * 1000 to DateUtil.stringForTime; for example t =
			// 90 passes 90000.
			final CloudPlay cloudPlay = cloudPlayList.get(position);
			((TextView) convertView.findViewById(R.id.lblVideoName)).setText(cloudPlay.getTitle());
			((TextView) convertView.findViewById(R.id.lblHistoryDate)).setText("已看"
					+ DateUtil.stringForTime(cloudPlay.getT() * 1000));
			// In edit mode both the delete button and a tap on the row ask for confirmation before
			// deleting; otherwise a row tap starts playback.
			if (bianjiStatus) {
				btnDelete.setVisibility(View.VISIBLE);
				btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(CloudPlayActivity.this)
								.setMessage("确认要删除" + cloudPlay.getTitle() + "吗?")
								.setPositiveButton(R.string.exit_yes,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												// Runs only after confirmation; the list refreshes
												// once the server call succeeds.
												delete(cloudPlay);
											}
										})
								.setNegativeButton(R.string.exit_no, null).create().show();
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A row tap in edit mode reuses the delete button's confirmation dialog.
						btnDelete.performClick();
					}
				});
			} else {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startPlay(cloudPlay);
					}
				});
			}
			return convertView;
		}
	}
}
