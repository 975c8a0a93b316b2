/*
 * Shows a list of live TV items fetched through DataProvider and switches between loading, list
 * and network-error panels. A tapped item's OmsNodeId is handed to Tools.startApkService once
 * Tools.installApk returns true. onCreate wires the views and registers AppactReceiver, then
 * starts loading only when NetTools reports a network; otherwise it shows the error panel at once.
 * Panel changes go through Runnables posted to mHandler, so loadVideoListBig always queues the
 * loading panel before the listener swaps in the list or the error panel. The receiver registered
 * in onCreate is unregistered in onDestroy, so the two must stay paired.
 */
package com.privilin.cnrvideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privilin.cnrvideo.adapter.LiveListAdapter;
import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.httputil.StatUtil;
import com.privilin.cnrvideo.listener.BindTopbarBtnListener;
import com.privilin.cnrvideo.listener.FootBtnListener;
import com.privilin.cnrvideo.medium.DataProvider;
import com.privilin.cnrvideo.model.TvVideo;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.NetTools;
import com.privilin.cnrvideo.util.Tools;
import com.privilin.common.imageloader.ImageFetcher;
import com.privilin.common.imageloader.ImageWorker;

import java.util.List;

public class LiveActivity extends WapForbiddenActivity {

	/**
	 * Kept so onDestroy can unregister the same instance that onCreate registered.
	 */
	private AppactReceiver appactReceiver;
	protected Intent intent;
	/**
	 * Written by the DataProvider listener and read by the item click handler; it stays null until
	 * the first successful load, which the click guard checks for.
	 */
	private List<TvVideo> videoList;
	private LinearLayout mCheckNetworkLayout;
	private LinearLayout linearLayLoading;
	private ListView tvListView;
	private LinearLayout linearLayListLoading;
	private ImageButton imgbtnNew, imgbtnCategory, imgbtnCollect,
			imgbtnMore;
	private ImageButton imgbtnRank;
	private RelativeLayout LinearLayListRank;
	private ImageWorker iWorker;
	private final int VIDEOLIST_BIG_READY = 2;
	/**
	 * Built with the no-argument constructor during activity construction, so posted Runnables run
	 * on that thread's looper in the order they were posted.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case VIDEOLIST_BIG_READY:
				bindListViewBig(null);
				break;
			default:

				break;
			}
		}

	};
	/**
	 * Hides the list and error panels and shows the spinner container; any Exception or Error is
	 * logged and swallowed, so a failure here never reaches the handler.
	 */
	private Runnable rloadingVisible = new Runnable() {
		public void run() {
			try {
				LinearLayListRank.setVisibility(View.GONE);
				linearLayListLoading.setVisibility(View.VISIBLE);
				linearLayLoading.setVisibility(View.VISIBLE);
				mCheckNetworkLayout.setVisibility(View.GONE);
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error e) {
				LogUtil.printStackTrace(e);
			}
		}
	};

	/**
	 * Views other than imgbtnHistory open the search-play action; either way the new Intent is
	 * also kept in the shared intent field.
	 */
	private View.OnClickListener cateBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.imgbtnHistory) {
				intent = new Intent("com.privilin.cnrvideo.action.cloudplay");
				v.getContext().startActivity(intent);
			} else {
				intent = new Intent("com.privilin.cnrvideo.action.searchplay");
				v.getContext().startActivity(intent);
			}

		}

	};
	/**
	 * Counterpart of rloadingVisible, posted after an adapter is set; unlike the other Runnables
	 * it has no try/catch.
	 */
	private Runnable rloadingGone = new Runnable() {
		public void run() {
			
			linearLayListLoading.setVisibility(View.GONE);
			LinearLayListRank.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Posted when DataProvider reports no data: the overlay container stays visible, but its
	 * spinner is replaced by the network-error panel.
	 */
	private Runnable rCheckNetworkVisible = new Runnable() {
		public void run() {
			try {
				linearLayListLoading.setVisibility(View.VISIBLE);
				mCheckNetworkLayout.setVisibility(View.VISIBLE);
				linearLayLoading.setVisibility(View.GONE);
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error e) {
				LogUtil.printStackTrace(e);
			}
		}
	};

	private ProgressBar progressBarWaiting;

	/**
	 * Looks up views, so it must run after setContentView. The rank button gets the rank1 drawable
	 * and no click listener, while the other four share a single FootBtnListener.
	 */
	private void addFootBarListener() {

		FootBtnListener footBtnListener = new FootBtnListener();

		imgbtnNew = (ImageButton) this.findViewById(R.id.imgbtnNew);
		imgbtnRank = (ImageButton) this.findViewById(R.id.imgbtnRank);
		imgbtnCategory = (ImageButton) this.findViewById(R.id.imgbtnCategory);
		imgbtnCollect = (ImageButton) this.findViewById(R.id.imgbtnCollect);
		imgbtnMore = (ImageButton) this.findViewById(R.id.imgbtnMore);

		imgbtnNew.setOnClickListener(footBtnListener);
		imgbtnCategory.setOnClickListener(footBtnListener);
		imgbtnCollect.setOnClickListener(footBtnListener);
		imgbtnMore.setOnClickListener(footBtnListener);

		imgbtnRank.setBackgroundResource(R.drawable.rank1);
		imgbtnNew.setBackgroundResource(R.drawable.news);
		imgbtnCategory.setBackgroundResource(R.drawable.topic);
		imgbtnCollect.setBackgroundResource(R.drawable.preload);
		imgbtnMore.setBackgroundResource(R.drawable.my);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Android framework requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tv_layout);

		linearLayListLoading = (LinearLayout) this
				.findViewById(R.id.linearLayListLoading);
		LinearLayListRank = (RelativeLayout) this
				.findViewById(R.id.LinearLayListRank);
		linearLayLoading = (LinearLayout) this
				.findViewById(R.layout.linearLayListLoading);
		mCheckNetworkLayout = (LinearLayout) this
				.findViewById(R.layout.checknetwork_error);

		progressBarWaiting = (ProgressBar) this
				.findViewById(R.id.progressBarWaiting);

		// 注册应用广播
		appactReceiver = new AppactReceiver();
		// Matches only the com.cmv.sdk.AppactReceive action, whose Cmv_ErrorCode extra drives the
		// waiting spinner.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cmv.sdk.AppactReceive");
		this.registerReceiver(appactReceiver, filter);
		
		BindTopbarBtnListener.bindAllBtnListener(this);

		this.tvListView = (ListView) findViewById(R.id.mListViewRank);
		this.tvListView.setItemsCanFocus(false);
		this.tvListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						// Ignores positions outside the loaded list: with 3 items, position 3 does
						// nothing, and so does any tap while the list is null.
						if(videoList != null && pos < videoList.size() &&videoList.size() > 0){
							TvVideo tv = videoList.get(pos);
							if (Tools.installApk(LiveActivity.this)) {
								Tools.startApkService(LiveActivity.this,
										tv.getOmsNodeId(), null);
							}
						}
						

					}
				});
		// One image loader shared by every adapter bindListViewBig creates, given 255 and 255 as
		// its sizes.
		iWorker = new ImageFetcher(this, 255, 255);
		// With no network no request is made; the error panel is shown directly and the list stays
		// hidden until the activity is recreated.
		if (NetTools.checkNetworkAvalible(this)) {
			loadVideoListBig();
		} else {
			linearLayListLoading.setVisibility(View.VISIBLE);
			mCheckNetworkLayout.setVisibility(View.VISIBLE);
			linearLayLoading.setVisibility(View.GONE);
			LinearLayListRank.setVisibility(View.GONE);
		}

		// Footer setup runs last; releaseResources later clears the backgrounds set here.
		addFootBarListener();

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Dialog id 0 asks about exiting and ends the process on the positive button; its negative
		// button does nothing. Id 5 shows the network alert with a single button that only
		// dismisses it. Any other id falls through to super.
		return (id == 0) ? new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon).setTitle(R.string.exit_content)
				.setCancelable(false)
				.setPositiveButton(R.string.exit_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* 退出 */
								android.os.Process.killProcess(android.os.Process.myPid()); 
								LiveActivity.this.finish();
							}
						})
				.setNegativeButton(R.string.exit_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* 取消 */
							}
						}).create()
				: (id == 5) ? new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.net_3GPlay)
						.setMessage(R.string.net_alert).setCancelable(false)
						.setNegativeButton(R.string.exit_yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create() : super.onCreateDialog(id);

	}

	/**
	 * The loading panel is queued before the request starts, so it appears before either
	 * callback's panel change.
	 */
	private void loadVideoListBig() {
		mHandler.post(rloadingVisible);
		DataProvider.getInstance().getData(
				Mconst.TVLIST_URL,
				new DataProvider.DataListener() {
					// Stores the list in the field first, so the click handler sees the same items
					// the adapter shows.
					public void onDataReady(final DataProvider.DataHolder dataHolder) {
						videoList = dataHolder.mLiveList_videos;
						bindListViewBig(videoList);
					}

					// The dataValaible argument is not read; any no-data outcome shows the
					// network-error panel.
					public void onNoData(int dataValaible) {
						mHandler.post(rCheckNetworkVisible);
					}
				}, DataProvider.PARSE_LIST);
	}

	/**
	 * Creates a new LiveListAdapter on every call, replacing any previous one. The parameter
	 * shadows the field, so the adapter shows exactly what was passed.
	 */
	private void bindListViewBig(List<TvVideo> videoList) {
		LiveListAdapter listAdapter = new LiveListAdapter(videoList,
				LiveActivity.this, iWorker);

		tvListView.setAdapter(listAdapter);
		mHandler.post(rloadingGone);

	}

	/**
	 * Maps the Cmv_ErrorCode extra to the spinner: 1 shows it; 2, 3 and 4 hide it quietly; any
	 * other value hides it and toasts the code. Every code, including -1, is then reported through
	 * StatUtil.feelog as a string.
	 */
	public class AppactReceiver extends BroadcastReceiver {
		private int ErrorCode = -1;

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1, which falls into the final branch and is toasted.
			ErrorCode = intent.getIntExtra("Cmv_ErrorCode", -1);
			Log.d("System.out", "错误代码" + ErrorCode);
			if (ErrorCode == 1) {
				progressBarWaiting.setVisibility(View.VISIBLE);
			} else if (ErrorCode == 2
					|| ErrorCode == 4) {
				progressBarWaiting.setVisibility(View.GONE);
			} else if (ErrorCode == 3) {
				progressBarWaiting.setVisibility(View.GONE);
			} else {
				progressBarWaiting.setVisibility(View.GONE);
				Toast.makeText(context, "错误代码" + ErrorCode, Toast.LENGTH_SHORT)
						.show();
			}
			/*
			 * 统计SDK返回的错误码
			 */
			StatUtil.feelog("", ErrorCode + "");
		}
	}

	/**
	 * The search key opens the search action, and super still receives the event.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent intent = new Intent("com.privilin.cnrvideo.action.search");
			startActivity(intent);
		}

		return super.onKeyDown(keyCode, event);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {

		return event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN
				&& event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP
				&& event.getKeyCode() != KeyEvent.KEYCODE_HOME
				&& event.getKeyCode() != KeyEvent.KEYCODE_BACK
				&& event.getKeyCode() != KeyEvent.KEYCODE_SEARCH ? true : super
				.dispatchKeyEvent(event);
	}

	/**
	 * Drops the footer backgrounds that addFootBarListener set; it needs those buttons to have
	 * been found first.
	 */
	public void releaseResources() {

		imgbtnRank.setBackgroundDrawable(null);
		imgbtnNew.setBackgroundDrawable(null);
		imgbtnCategory.setBackgroundDrawable(null);
		imgbtnCollect.setBackgroundDrawable(null);
		imgbtnMore.setBackgroundDrawable(null);

	}

	/**
	 * Unregistering a receiver that was never registered throws, so this relies on onCreate having
	 * reached registerReceiver.
	 */
	protected void onDestroy() {
		releaseResources();
		unregisterReceiver(appactReceiver);
		super.onDestroy();
	}

}
