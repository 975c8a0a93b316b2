/*
 * Shows the saved play history in a list and lets the user switch an edit mode, clear every entry,
 * or replay one entry. Loading and clearing run as Runnables on the shared thread pool and report
 * back through mHandler. That keeps database work off the UI thread and view work on it. A
 * finished clear sends message 2, which reloads the list; a finished load sends message 1, which
 * rebuilds the adapter from playHistoryList. The footer bar forwards its touches to the delete-all
 * button, so the whole bar behaves like that button.
 */
package com.privilin.cnrvideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.privilin.cnrvideo.adapter.HistoryListAdatpter;
import com.privilin.cnrvideo.dba.CMyHelper;
import com.privilin.cnrvideo.dba.PlayHistoryDeal;
import com.privilin.cnrvideo.model.PlayHistory;
import com.privilin.cnrvideo.player.MAppPlayer;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.ThreadPoolWrap;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayHistoryActivity extends WapForbiddenActivity {

	private ImageButton imgbtnDeleteAll;

	private ListView mListView;
	
	/**
	 * Written by the loader thread and read on the UI thread in bindListView. It stays null until
	 * a load succeeds, and a failed query leaves the previous contents in place.
	 */
	private ArrayList<PlayHistory> playHistoryList;

	private HistoryListAdatpter historyListAdatpter;

	/**
	 * true : 点击编辑过 ， false no
	 */
	private boolean bianjiStatus;

	private Button imgbtnEdit;

	public HashMap<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>(
			10);

	CMyHelper helper;
	SQLiteDatabase db;
	private ThreadPoolWrap tp;

	/**
	 * The handler is built without a Looper argument while the activity is constructed, so
	 * handleMessage runs on the main thread. It is also handed to each new adapter.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// 数据加载完成
				case 1:
					bindListView();
					break;
				// 全部删除完成
				case 2:
					loadList();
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
			setContentView(R.layout.playhistory_activity);
			tp = ThreadPoolWrap.getThreadPool();
			helper = new CMyHelper(this);
			mListView = (ListView) findViewById(R.id.mListView);

			imgbtnEdit = (Button) findViewById(R.id.imgbtnEdit);

			// The listener reads imgbtnDeleteAll only when a touch arrives, which is after
			// onCreate has assigned the button below.
			this.findViewById(R.id.footBar).setOnTouchListener(
					new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
						
							// Coordinates are clamped to the button's size, so a touch anywhere on
							// the bar lands inside the button. For example, x=400 on a
							// 120-pixel-wide button becomes x=120. Returning true consumes every
							// touch on the bar.
							event.setLocation(
									(event.getX() > imgbtnDeleteAll.getWidth()) ? imgbtnDeleteAll
											.getWidth() : event.getX(),
									(event.getY() > imgbtnDeleteAll.getHeight()) ? imgbtnDeleteAll
											.getHeight() : event.getY());
							event.getY();
							imgbtnDeleteAll.onTouchEvent(event);
							return true;
						}
					});
			imgbtnDeleteAll = (ImageButton) findViewById(R.id.imgbtnDeleteAll);
			imgbtnDeleteAll.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A confirmation is asked for only when entries exist. An empty or
							// not-yet-loaded list gets a non-cancelable notice with a single
							// button instead.
							if (null != playHistoryList
									&& playHistoryList.size() > 0) {
								// 清空列表
								AlertDialog newDialog = new AlertDialog.Builder(
										PlayHistoryActivity.this)
										.setMessage("确认要清除全部吗")
										.setPositiveButton(
												R.string.exit_yes,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														deleteAll();
													}
												})
										.setNegativeButton(
												R.string.exit_no,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
													}
												}).create();
								newDialog.show();
							} else {
								AlertDialog newDialog = new AlertDialog.Builder(
										PlayHistoryActivity.this)
										.setMessage("没有历史记录")
										.setCancelable(false)
										.setPositiveButton(
												R.string.exit_yes,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														try {
															dialog.dismiss();
														} catch (Exception e) {

														}
													}
												}).create();
								newDialog.show();

							}
						}

					});

			// The edit listener is set before loading starts; the list itself appears later, when
			// message 1 arrives.
			bindBianji();
			loadList();
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
	}

	@Override
	protected void onRestart() {
		// Returning to this screen re-reads the table, so rows changed while the activity was
		// stopped show up.
		bindBianji();
		loadList();
		super.onRestart();
	}

	/**
	 * 删除所有
	 * */
	private void deleteAll() {
		// Removes all PlayHistory rows on a pool thread. Message 2 is sent only if execSQL returns
		// normally, so after a failure the list is not reloaded. The helper is closed in every
		// case.
		Runnable t = new Runnable() {
			@Override
			public void run() {
				boolean isSuccess = false;
				try {
					db = helper.getWritableDatabase();
					db.execSQL("delete from PlayHistory");
					isSuccess = true;
					if (isSuccess) {
						mHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {

				} catch (Error er) {
					LogUtil.printStackTrace(er);

				} finally {
					if (null != helper)
						helper.close();
				}
			}
		};
		tp.executeTask(t);
	}

	private void loadList() {
		// A new PlayHistoryDeal is made for each load and released in finally, even when the query
		// throws. Message 1 is sent either way, so a failed query rebinds the old list, or nothing
		// if it is still null.
		Runnable t = new Runnable() {
			@Override
			public void run() {

				try {
					PlayHistoryDeal playHistoryDeal = null;
					try {
						playHistoryDeal = new PlayHistoryDeal(
								PlayHistoryActivity.this);
						playHistoryList = playHistoryDeal.getAllHistoryList();
					} catch (Exception e) {
						LogUtil.printStackTrace(e);
					} finally {
						if (playHistoryDeal != null) {
							playHistoryDeal.release();
						}
					}
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				}

			}
		};
		tp.executeTask(t);
	}

	private void bindBianji() {

		// Clicks flip the label between "编辑" and "确认" and set bianjiStatus to match. Any other
		// label leaves the mode unchanged, but the list is still rebuilt.
		imgbtnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if ("编辑".equals(imgbtnEdit.getText().toString().trim())) {
						imgbtnEdit.setText("确认");
						bianjiStatus = true;
					} else if ("确认".equals(imgbtnEdit.getText().toString()
							.trim())) {
						imgbtnEdit.setText("编辑");
						bianjiStatus = false;
					}
					bindListView();
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				}
			}
		});
	}

	/**
	 * Edit mode is fixed when the adapter is constructed, so a mode change needs a new adapter
	 * rather than a refresh of the old one.
	 */
	private void bindListView() {
		try {
			if (null != playHistoryList) {

				historyListAdatpter = new HistoryListAdatpter(playHistoryList,
						this, bianjiStatus, mHandler);
				mListView.setAdapter(historyListAdatpter);
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * Chooses one of two player launches.
	 */
	public void startPlay(PlayHistory playHistory) {
		try {
			Intent intent = new Intent();
			 // A non-null, non-zero tvVideoId opens the series path, with the episode number
			 // passed as "ji" and "iparts" fixed at 1. A tvVideoId of 0L falls through to the
			 // direct mp4 URL path, which uses playerType 0.
			 if (playHistory.getTvVideoId() != null&&playHistory.getTvVideoId()!=0l) {
				intent.setClass(this, MAppPlayer.class);
				intent.putExtra("tvVideoId", playHistory.getTvVideoId());
				intent.putExtra("ji", playHistory.getPlayOrder());
				intent.putExtra("iparts", 1);
				intent.putExtra("playFromHistory", true);
				// Both paths parse subjectId as a long. A null or non-numeric value throws
				// NumberFormatException, which is logged, and no player starts.
				intent.putExtra("subjectId",
						Long.parseLong(playHistory.getSubjectId()));
			} else {
				intent.setClass(this, MAppPlayer.class);
				intent.putExtra("playerType", 0);
				intent.putExtra("url", playHistory.getPlayMp4());
				intent.putExtra("videoTitle", playHistory.getPlayTitle());
				intent.putExtra("playId", playHistory.getPlayId());
				intent.putExtra("subjectId",
						Long.parseLong(playHistory.getSubjectId()));
			}
			startActivity(intent);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key opens search and is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search key launches the search action and is still passed on to super.
			Intent intent = new Intent("com.privilin.cnrvideo.action.search");
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		try {
			// Only volume, home, back and search keys reach the default dispatch, and from there
			// onKeyDown. All other keys are consumed here, because result stays true.
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
					|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
					|| event.getKeyCode() == KeyEvent.KEYCODE_HOME
					|| event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				result = super.dispatchKeyEvent(event);
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
		return result;
	}

}
