/*
 * Lists saved favorites from the sohuCollect table, newest first, and lets the user delete them
 * one at a time. Database reads and deletes run on the ThreadPoolWrap pool. View updates come back
 * through the main-thread handler: bindListView fills collectList and posts rAfterBindListView,
 * which builds and installs the adapter. A delete made through the adapter's IDelete callback
 * removes the row and then messages the handler, which rebinds the list. The select flag and the
 * button label together track delete mode.
 */
package com.privilin.cnrvideo;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.privilin.cnrvideo.adapter.CollectListAdatpter;
import com.privilin.cnrvideo.dba.CMyHelper;
import com.privilin.cnrvideo.model.Collect;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.ThreadPoolWrap;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends WapForbiddenActivity {

	private CMyHelper helper;
	private SQLiteDatabase db;
	private Button imgbtnDelete;
	private List<Collect> collectList;
	private ListView mListView;
	/**
	 * True means the next button click turns delete mode on; false means it turns it off.
	 */
	private boolean select = true;
	private CollectListAdatpter collectListAdatpter;
	/**
	 * Passed to every adapter that rAfterBindListView builds, so deletes from any rebuilt list
	 * come here.
	 */
	private DeleteUpdate deleteupdate = new DeleteUpdate();

	// 删除接口的实现（内部类）
	class DeleteUpdate implements CollectListAdatpter.IDelete {
		@Override
		public void setDeleteId(final int videoId) {
			Runnable r = new Runnable() {
				public void run() {
					try {
						// The db field is shared with bindListView's pool task. This task closes
						// the database itself, while bindListView closes the helper.
						db = helper.getWritableDatabase();
						db.execSQL("delete from sohuCollect where id=" + videoId);
						// Sent only when the delete did not throw. The handler ignores the message
						// code and rebinds the list after 200 ms.
						handler.sendEmptyMessageDelayed(1, 200);
					} catch (Exception e) {
						LogUtil.printStackTrace(e);
					} catch (Error e) {
						LogUtil.printStackTrace(e);
					} finally {
						if (db != null) {
							db.close();// 关闭数据库
						}
					}
				}
			};
			ThreadPoolWrap.getThreadPool().executeTask(r);
		}
	}

	@Override
	protected void onResume() {
		LogUtil.i("1109", "onResume");
		super.onResume();
	}

	@Override
	protected void onRestart() {
		LogUtil.i("1109", "onRestart");
		bindListView();
		super.onRestart();
	}

	/**
	 * Posted to handler so the adapter is built and set on the main thread. Delete mode is kept if
	 * the button already reads "确定"; an empty list ends delete mode.
	 */
	private Runnable rAfterBindListView = new Runnable() {

		@Override
		public void run() {
			collectListAdatpter = new CollectListAdatpter(collectList,
					CollectActivity.this, deleteupdate);
			// An empty result, such as after deleting the last favorite, sets the button back to
			// 编辑 and select back to true.
			if (collectList == null || collectList.size() == 0) {
				imgbtnDelete.setText("编辑");
				select = true;
			}
			// Reading the label lets a rebuild after a delete keep delete mode on while the user
			// is still editing.
			if (imgbtnDelete.getText().toString().equals("确定")) {
				collectListAdatpter.setIsDelete(true);
			} else {
				collectListAdatpter.setIsDelete(false);
			}
			mListView.setAdapter(collectListAdatpter);
		}
	};

	/**
	 * A Handler created without a Looper binds to the thread that builds the activity, so its
	 * messages and posts run on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// bindListView returns at once and swaps the adapter later, so the setIsDelete
				// call below reaches the adapter shown at this moment.
				bindListView();
				collectListAdatpter.setIsDelete(true);
				Toast.makeText(CollectActivity.this, R.string.delete_success,
						Toast.LENGTH_SHORT).show();
				super.handleMessage(msg);
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error e) {
				LogUtil.printStackTrace(e);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		LogUtil.i("1109", "onCreate");
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.collect_activity);
			helper = new CMyHelper(this);
			mListView = (ListView) findViewById(R.id.mListView);
			// 填充ListView
			bindListView();

			// This button is assigned after bindListView has started. That works because
			// rAfterBindListView, which reads the button, is posted to the main thread and cannot
			// run until onCreate returns.
			imgbtnDelete = (Button) findViewById(R.id.deleteButton);
			imgbtnDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						if (collectList != null && collectList.size() != 0) {
							if (select) {
								collectListAdatpter.setIsDelete(true);
								imgbtnDelete.setText(R.string.ok);
								select = false;
							} else {
								collectListAdatpter.setIsDelete(false);
								imgbtnDelete.setText("编辑");
								select = true;
							}
							collectListAdatpter.notifyDataSetChanged();
						} else {
							Toast.makeText(CollectActivity.this, "您还没有收藏数据", Toast.LENGTH_SHORT)
									.show();
							// With no favorites, the label still switches between R.string.ok and
							// 编辑, but select and the adapter stay unchanged.
							if (imgbtnDelete.getText().toString().trim()
									.equals("确定")) {
								imgbtnDelete.setText("编辑");
							} else {
								imgbtnDelete.setText(R.string.ok);
							}
						}
					} catch (Exception e) {
						LogUtil.printStackTrace(e);
					} catch (Error e) {
						LogUtil.printStackTrace(e);
					}
				}
			});

		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
	}

	// 从收藏表中读取数据，并填充ListView
	private void bindListView() {
		Runnable r = new Runnable() {
			public void run() {
				Cursor c = null;
				try {
					db = helper.getWritableDatabase();
					c = db.rawQuery(
							"select * from sohuCollect order by collectDate desc",
							null);

					// A missing id column throws here and skips the post, so the list on screen
					// stays as it was.
					int id_col = c.getColumnIndexOrThrow("id");
					int title_col = c.getColumnIndex("title");
					int collectdate_col = c.getColumnIndex("collectDate");
					int videotype_col = c.getColumnIndex("videoType");
					collectList = new ArrayList<Collect>();
					// On an empty table moveToFirst finds no row and isAfterLast is true, so the
					// loop is skipped and an empty list is posted.
					c.moveToFirst();
					while (!c.isAfterLast()) {
						Collect collect = new Collect();

						collect.setTvVideoId(c.getInt(id_col));
						collect.setTitle(c.getString(title_col));
						collect.setCollectDate(c.getString(collectdate_col));
						collect.setCategoryId(c.getInt(videotype_col));

						collectList.add(collect);
						c.moveToNext();
					}
					handler.post(rAfterBindListView);
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				} finally {
					if (c != null) {
						c.close();
					}
					// Closing the helper also closes the database it handed out.
					if (helper != null) {
						helper.close();
					}
				}
			}
		};
		ThreadPoolWrap.getThreadPool().executeTask(r);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key opens the search screen and is still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent intent = new Intent("com.privilin.cnrvideo.action.search");
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Keys other than the five listed are reported as handled without reaching the activity,
		// so onKeyDown only ever sees those five.
		boolean result = true;
		try {
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN||event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
					||event.getKeyCode() == KeyEvent.KEYCODE_HOME||event.getKeyCode() == KeyEvent.KEYCODE_BACK
					||event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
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
