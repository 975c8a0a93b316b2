/*
 * Manages the offline video cache screen: it reads the saved Preload records on a pool thread,
 * then on the handler's thread builds one row per record (initData and getView, keyed by play id
 * in groupMap) and wires each row's start/pause, play and delete buttons
 * (bindListenerToControlGroup). Only one download runs at a time. The downing flag and the static
 * loader are shared by startDowning, pauseDowning and download, and an item asked to start while
 * another runs is marked waiting with loading set to 1. FileDownloader progress comes back as
 * handler messages, and on completion or pause the record is saved and rStartDownNext starts the
 * first unfinished item still flagged loading. A new instance pauses the static loader and
 * silences the previous instance's handler, which onDestroy left in the application object.
 */
package com.privilin.cnrvideo;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.dba.PreloadDeal;
import com.privilin.cnrvideo.listener.FootBtnListener;
import com.privilin.cnrvideo.model.Preload;
import com.privilin.cnrvideo.model.preloadContolGroup;
import com.privilin.cnrvideo.player.MAppPlayerLocal;
import com.privilin.cnrvideo.predownload.DownloadProgressListener;
import com.privilin.cnrvideo.predownload.FileDownloader;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.NetworkInfoObservable;
import com.privilin.cnrvideo.util.PreloadThreadPoolWrap;
import com.privilin.cnrvideo.util.SdCard;
import com.privilin.cnrvideo.util.ThreadPoolWrap;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

/**
 * 离线缓存管理
 */
public class PreloadActivity extends WapForbiddenActivity {
	/**
	 * True from onCreate until onDestroy; startDownNext walks the in-memory list and views only
	 * while this is true, and otherwise reloads the list from the database.
	 */
	private boolean isCreate = false;
	private SharedPreferences sharePreferences;
	private SharedPreferences.Editor edit;
	/**
	 * Staged value of the settings checkbox; it reaches setDownInMobile only when the settings
	 * dialog is confirmed, and is reset from setDownInMobile when that dialog opens or is
	 * cancelled.
	 */
	private boolean temSetDownInMobile = false;
	/**
	 * In-memory copy of the "setDownInMobile" preference, read in onCreate and written back by the
	 * settings dialogs in shezhi.
	 */
	private boolean setDownInMobile = false;
	/**
	 * Static, so it outlives an instance: onCreate, initData and download each pause whatever
	 * loader is stored here before replacing or rebuilding, which keeps at most one referenced
	 * download alive across screens.
	 */
	public static FileDownloader loader;
	/**
	 * True while this instance has started a download; startDowning checks it so a second item
	 * only gets the waiting status, and it is cleared on pause, on completion, on a download error
	 * and in initData.
	 */
	private boolean downing = false;
	private SohuApplication app;
	private LayoutInflater layoutInflater;
	private LinearLayout LinearLayList;
	private TextView lblShengYu;
	/**
	 * Row controls by loadPlayId; initData clears and refills it through getView, and every later
	 * lookup assumes the id is present.
	 */
	private HashMap<Long, preloadContolGroup> groupMap = new HashMap<Long, preloadContolGroup>();
	/**
	 * Preload records by loadPlayId, filled in initData; it is not cleared when the list is
	 * rebuilt.
	 */
	private HashMap<Long, Preload> preloadMap = new HashMap<Long, Preload>();
	/**
	 * Play id of the item whose last progress message had a non-zero total size.
	 */
	public static Long currentLoadPlayId;
	/**
	 * Cached share of a video in thousandths (0 to 1000), set before the local player is launched
	 * and on every progress message; for example 30,000,000 of 120,000,000 bytes gives 250.
	 */
	public static long loadMili = 1000;
	/**
	 * Ids for the managed dialogs built in onCreateDialog and shown through showDialog.
	 */
	private final static int MOBILE_TIP_DIALOG = 1;
	private final static int SDCARD_UNAVAILABLE_DIALOG = 2;
	private final static int STORAGE_CARD_UNAVAILABLE_DIALOG = 3;
	private final static int NO_CACHE_DATA_DIALOG = 4;
	/**
	 * Scale of every progress bar: 45,000,000 of 90,000,000 bytes gives 45,000,000 * 1000 /
	 * 90,000,000 = 500.
	 */
	private final int MAX = 1000;
	private ImageButton imgbtnNew;// 首页
	private ImageButton imgbtnRank;// 排行
	private ImageButton imgbtnCategory;// 专题
	private ImageButton imgbtnCollect;// 收藏
	private ImageButton imgbtnMore;// 更多
	private ImageButton imgbtnHistory;
	private ArrayList<Preload> preloadList;
	/**
	 * Keeps the low-space alert from being shown again for every start attempt; it is cleared once
	 * a download actually starts.
	 */
	private boolean noSpace = false;
	/**
	 * Two-decimal percentage text, e.g. 1 of 3 bytes formats as "33.33".
	 */
	DecimalFormat myformat = new DecimalFormat("#0.00");
	/**
	 * Written by the free-space task on a pool thread and read by rBindShengYu on the handler's
	 * thread.
	 */
	private String strSdShengYu = "";
	private boolean handlerActive = true;
	/**
	 * Static, so choosing "不再提示" in the mobile-network tip silences it for every later instance in
	 * the same process.
	 */
	private static boolean tishi3G = true;

	/**
	 * Builds the screen and starts the list load on a pool thread; rows appear only after
	 * rGetPreloadList posts rReInitData back, so nothing in this method touches groupMap. Any
	 * download left by an earlier instance is paused first; bindListenerToControlGroup later
	 * restarts the items whose saved loading flag is 1. Exceptions and errors are logged, so a
	 * failure leaves a partly wired screen instead of a crash.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			this.isCreate = true;
			super.onCreate(savedInstanceState);
			if (loader != null)
				loader.PauseDownload();
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.preload_layout);
			app = (SohuApplication) getApplication();
			// The previous instance was stored in the application by its onDestroy. Turning its
			// handlerActive off stops its handler from updating views that are gone.
			if (app != null && app.getmPreloadActivity() != null) {
				app.getmPreloadActivity().setHandlerActive(false);
			}
			sharePreferences = getSharedPreferences("setting", MODE_PRIVATE);
			edit = sharePreferences.edit();
			// Mobile-network caching defaults to off when the preference has never been written.
			setDownInMobile = sharePreferences.getBoolean("setDownInMobile",
					false);
			layoutInflater = getLayoutInflater();
			LinearLayList = (LinearLayout) this
					.findViewById(R.id.LinearLayList);
			lblShengYu = (TextView) this.findViewById(R.id.lblShengYu);
			ImageButton imgbtnSearh = (ImageButton) this
					.findViewById(R.id.imgbtnSearch);
			imgbtnSearh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Intent intent = new Intent("com.privilin.cnrvideo.action.search");
						// Request code 1 makes onActivityResult reload the list and free space
						// when the search screen returns.
						PreloadActivity.this.startActivityForResult(intent, 1);
					} catch (Exception e) {
						LogUtil.printStackTrace(e);
					} catch (Error e) {
						LogUtil.printStackTrace(e);
					}
				}
			});
			imgbtnHistory = (ImageButton) this.findViewById(R.id.imgbtnHistory);
			// A user with status 0 gets the highlighted history background here, and the click
			// below sends that user, if an id is present, to the cloud-play screen instead of
			// local history.
			if (Mconst.user != null && Mconst.user.getStatus().intValue() == 0) {
				imgbtnHistory.setBackgroundResource(R.drawable.btn_history_bg_over);
			}
			imgbtnHistory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Intent intent = null;
						if (Mconst.user != null
								&& Mconst.user.getStatus().intValue() == 0
								&& Mconst.user.getId() != null) {
							intent = new Intent("com.privilin.cnrvideo.action.cloudplay");
						} else {
							intent = new Intent("com.privilin.cnrvideo.action.playhistory");
						}

						view.getContext().startActivity(intent);
					} catch (Exception e) {
						LogUtil.printStackTrace(e);
					} catch (Error e) {
						LogUtil.printStackTrace(e);
					}
				}
			});
			ImageButton imgbtnSet = (ImageButton) this
					.findViewById(R.id.imgbtnSet);
			imgbtnSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						shezhi();
					} catch (Exception e) {
						LogUtil.printStackTrace(e);
					} catch (Error e) {
						LogUtil.printStackTrace(e);
					}
				}
			});
			addFootBarListener();
			// The list comes from the database off the UI thread; rReInitData is posted only when
			// the result is non-null.
			ThreadPoolWrap.getThreadPool().executeTask(rGetPreloadList);
			getSDShenYu();
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only request code 1 (the search screen started from imgbtnSearch) triggers a reload of the
	 * list and of the free-space label; other results pass straight to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		try {
			if (requestCode == 1) {
				// 更新列表
				ThreadPoolWrap.getThreadPool().executeTask(rGetPreloadList);
				getSDShenYu();
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * Managed dialog callback: showDialog creates each id once through this method and reuses the
	 * dialog afterwards; an unknown id yields null.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case MOBILE_TIP_DIALOG:
			dialog = getMobileTipDialog();
			break;
		case SDCARD_UNAVAILABLE_DIALOG:
			dialog = getAlertDialog("SD卡不可用");
			break;
		case STORAGE_CARD_UNAVAILABLE_DIALOG:
			dialog = getAlertDialog("存储卡不可用");
			break;
		case NO_CACHE_DATA_DIALOG:
			dialog = getAlertDialog("缓存数据不存在，无法播放");
			break;
		}
		return dialog;
	}

	/**
	 * Run on the handler's thread right after initData, so every record in preloadList has a group
	 * in groupMap. For each record it draws progress, wires the start/pause, play and delete
	 * buttons, and sets the status. A record saved with loading 1 is passed to startDowning: the
	 * first such record starts downloading and sets downing, so the rest only show as waiting. An
	 * exception for one record skips every record after it.
	 */
	private void bindListenerToControlGroup() {
		try {
			// These two flags make each "storage unavailable" dialog appear at most once per pass,
			// however many loading records need that storage.
			boolean cunchukabukeyong = false;
			boolean sdkabukeyong = false;
			// A local path containing this root is treated as being on the removable card, and the
			// card counts as usable only while extVideoPath is an existing directory.
			final String sdCardExt = SdCard.getExSdCardRoot();
			final String extVideoPath = SdCard
					.getTestExVideoPath();
			for (final Preload preload : preloadList) {
				final Long playId = preload.getLoadPlayId();
				preloadContolGroup group = groupMap.get(playId);
				group.getProgressBarDown().setMax(MAX);
				// A zero total size is skipped to avoid division by zero. The cast to long
				// matters: 30,000,000 * 1000 overflows an int but not a long, giving 250 for a
				// 120,000,000-byte total.
				if (preload.getLoadSumByte().intValue() != 0) {
				group.getProgressBarDown()
						.setProgress(
								(int) (preload.getLoadCurrentByte().intValue()
										* (long) MAX / preload.getLoadSumByte()
										.intValue()));
				}
				group.getBtnControl().setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								// The tag holds the button's action: "开始" means the item is paused
								// and a click starts it, and any other tag pauses it. startDowning
								// and pauseDowning switch the tag and background together.
								if (v.getTag().equals("开始")) {
									if (Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										if (preload.getLoadLocalPath().contains(
												sdCardExt)) {
											File fsdcard_ext_video = new File(
													extVideoPath);
											if (fsdcard_ext_video.isDirectory()) {
												startDowning(preload);
											} else {
												showDialog(SDCARD_UNAVAILABLE_DIALOG);
											}
										} else {
											startDowning(preload);
										}
									} else {
										showDialog(STORAGE_CARD_UNAVAILABLE_DIALOG);
									}
								} else {
									pauseDowning(preload);
								}
							}
						});
				if (preload.getLoadLocalPath().contains(sdCardExt)) {
					group.getLblWeizhi().setText("[SD卡]");
				} else {
					group.getLblWeizhi().setText("[闪存]");
				}
				// An item counts as finished only when both the finish flag is 1 and the current
				// bytes equal the total; a set flag with unequal sizes still gets the start/pause
				// controls.
				if (preload.getLoadFinish().intValue() == 1
						&& preload.getLoadCurrentByte().intValue() == preload
								.getLoadSumByte().intValue()) {// 已完成
					group.getLblStatus().setText("状态已完成");
					group.getLinearLayProcessStatus().setVisibility(View.GONE);
					group.getLinearLayProcess().setVisibility(View.GONE);
					group.getBtnControl().setVisibility(View.INVISIBLE);
				} else {
					// Loading 1 is the saved "should be running" state, so these items resume when
					// the screen opens, subject to storage checks.
					if (preload.getLoading().intValue() == 1) {// 下载状态
						Button btn = group.getBtnControl();
						btn.setTag("暂停");
						btn.setBackgroundResource(R.drawable.preload_pause_bg);
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							if (preload.getLoadLocalPath().contains(sdCardExt)) {
								File fsdcard_ext_video = new File(extVideoPath);
								if (fsdcard_ext_video.isDirectory()) {
									startDowning(preload);
								} else {
									// If the card is gone, the item keeps its pause tag but is not
									// started, and the alert is shown only for the first such
									// item.
									if (!sdkabukeyong) {
										showDialog(SDCARD_UNAVAILABLE_DIALOG);
										sdkabukeyong = true;
									}
								}
							} else {
								startDowning(preload);
							}
						} else {
							if (!cunchukabukeyong) {
								showDialog(STORAGE_CARD_UNAVAILABLE_DIALOG);
								cunchukabukeyong = true;
							}
						}
					} else {
						Button btn = group.getBtnControl();
						btn.setTag("开始");
						btn.setBackgroundResource(R.drawable.preload_start_bg);
						group.getLblStatus().setText("状态暂停");
					}
				}
				// Play launches the local player on the cached file even when it is partial,
				// passing loadMili so the player knows how much is cached.
				group.getBtnPlay().setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									if (preload.getLoadLocalPath().contains(
											sdCardExt)) {
										File fsdcard_ext_video = new File(
												extVideoPath);
										if (fsdcard_ext_video.isDirectory()) {
											Intent intent = new Intent();
											intent.setClass(
													PreloadActivity.this,
													MAppPlayerLocal.class);
											intent.putExtra("preload", preload);
											intent.putExtra("realUrl",
													preload.getLoadLocalPath());
											intent.putExtra("videoTitle",
													preload.getLoadPlayTitle());
											// Finished items pass 1000, a zero total passes 0, and
											// otherwise the ratio is computed in long; for example
											// 45,000,000 * 1000L / 90,000,000 = 500.
											if (preload.getLoadFinish()
													.intValue() == 1
													&& preload
															.getLoadCurrentByte()
															.intValue() == preload
															.getLoadSumByte()
															.intValue()) {
												loadMili = 1000;
											} else if (preload
													.getLoadSumByte()
													.intValue() == 0) {
												loadMili = 0;
											} else {
												loadMili = (preload
														.getLoadCurrentByte()
														.intValue() * 1000L)
														/ (preload
																.getLoadSumByte()
																.intValue());
											}
											intent.putExtra("loadMili",
													loadMili);
											startActivity(intent);
										} else {
											showDialog(SDCARD_UNAVAILABLE_DIALOG);
										}
									} else {
										// For internal storage the file itself must exist; card
										// paths are checked by the card directory instead.
										String videoLocalPath = preload
												.getLoadLocalPath();
										File file_videoLocal = new File(
												videoLocalPath);
										if (file_videoLocal.exists()) {
											Intent intent = new Intent();
											intent.setClass(
													PreloadActivity.this,
													MAppPlayerLocal.class);
											intent.putExtra("preload", preload);
											intent.putExtra("realUrl",
													preload.getLoadLocalPath());
											intent.putExtra("videoTitle",
													preload.getLoadPlayTitle());
											if (preload.getLoadFinish()
													.intValue() == 1
													&& preload
															.getLoadCurrentByte()
															.intValue() == preload
															.getLoadSumByte()
															.intValue()) {
												loadMili = 1000;
											} else if (preload
													.getLoadSumByte()
													.intValue() == 0) {
												loadMili = 0;
											} else {
												loadMili = (preload
														.getLoadCurrentByte()
														.intValue() * 1000L)
														/ (preload
																.getLoadSumByte()
																.intValue());
											}
											intent.putExtra("loadMili",
													loadMili);
											startActivity(intent);
										} else {
											showDialog(NO_CACHE_DATA_DIALOG);
										}
									}
								} else {
									showDialog(STORAGE_CARD_UNAVAILABLE_DIALOG);
								}
							}
						});
				// Progress and percentage are redrawn here; for example 1 of 3 bytes sets the bar
				// to 333 and the label to "33.33".
				if (preload.getLoadSumByte().intValue() != 0) {
					group.getProgressBarDown()
							.setProgress(
									(int) (preload.getLoadCurrentByte()
											.intValue() * (long) MAX / preload
											.getLoadSumByte().intValue()));
					String result = myformat.format(preload
							.getLoadCurrentByte().intValue() * 100.0
							/ preload.getLoadSumByte().intValue());
					group.getLblPercent().setText(result);
				}
				// Delete asks first. On confirmation it pauses, removes the local file, then
				// deletes the database record and reloads the list on a pool thread; the reload
				// rebuilds every row, which drops the deleted one.
				group.getBtnDelete().setOnClickListener(
						new View.OnClickListener() {
							public void onClick(final View v) {
								AlertDialog newDialog = new AlertDialog.Builder(
										v.getContext())
										.setTitle("删除确认")
										.setMessage("确认要删除此缓存任务和数据吗？")
										.setCancelable(false)
										.setPositiveButton(
												R.string.exit_yes,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														if (Environment
																.getExternalStorageState()
																.equals(Environment.MEDIA_MOUNTED)) {
															if (preload
																	.getLoadLocalPath()
																	.contains(
																			sdCardExt)) {
																File fsdcard_ext_video = new File(
																		extVideoPath);
																if (fsdcard_ext_video
																		.isDirectory()) {
																	// The shared loader is paused before the file is
																	// removed, so the downloader is not still writing to
																	// it.
																	pauseDowning(preload);
																	String localPath = preload
																			.getLoadLocalPath();
																	if (localPath != null
																			&& localPath
																					.length() > 0) {
																		File f = new File(
																				localPath);
																		if (f.exists()) {
																			f.delete();
																		}
																	}
																	// The record delete and the following reload both
																	// run on the pool, in that order inside one task, so
																	// the reload never sees the deleted record.
																	Runnable rDelete = new Runnable() {
																		public void run() {
																			PreloadDeal preloadDeal = null;
																			try {
																				preloadDeal = new PreloadDeal(
																						PreloadActivity.this);
																				preloadDeal
																						.deletePreload(playId);
																				ThreadPoolWrap
																						.getThreadPool()
																						.executeTask(
																								rGetPreloadList);
																			} catch (Exception e) {
																				LogUtil.printStackTrace(e);
																			} finally {
																				if (preloadDeal != null)
																					preloadDeal
																							.release();
																			}
																		}
																	};
																	ThreadPoolWrap
																			.getThreadPool()
																			.executeTask(
																					rDelete);
																} else {
																	showDialog(SDCARD_UNAVAILABLE_DIALOG);
																}
															} else {
																pauseDowning(preload);
																String localPath = preload
																		.getLoadLocalPath();
																if (localPath != null
																		&& localPath
																				.length() > 0) {
																	File f = new File(
																			localPath);
																	if (f.exists()) {
																		f.delete();
																	}
																}
																Runnable rDelete = new Runnable() {
																	public void run() {
																		PreloadDeal preloadDeal = null;
																		try {
																			preloadDeal = new PreloadDeal(
																					PreloadActivity.this);
																			preloadDeal
																					.deletePreload(playId);
																			ThreadPoolWrap
																					.getThreadPool()
																					.executeTask(
																							rGetPreloadList);
																		} catch (Exception e) {
																			LogUtil.printStackTrace(e);
																		} finally {
																			if (preloadDeal != null)
																				preloadDeal
																						.release();
																		}
																	}
																};
																ThreadPoolWrap
																		.getThreadPool()
																		.executeTask(
																				rDelete);

															}
															// Free space is recomputed after a delete so the
															// label reflects the removed file.
															getSDShenYu();
														} else {
															showDialog(STORAGE_CARD_UNAVAILABLE_DIALOG);
														}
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
							}
						});
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * Resets the screen before rebinding: it clears downing so the next startDowning can begin a
	 * fresh download, removes all rows and groups, and pauses the static loader. It then builds
	 * one row per record with getView. Each record's current byte count is stored in
	 * oldCurrentByte as the starting point for later progress.
	 */
	public void initData() {
		try {
			downing = false;
			LinearLayList.removeAllViews();
			groupMap.clear();
			if (loader != null) {
				loader.PauseDownload();
			}
			if (preloadList != null) {
				for (Preload preload : preloadList) {
					preload.oldCurrentByte = preload.getLoadCurrentByte();
					preloadMap.put(preload.getLoadPlayId(), preload);
					RelativeLayout layoutItem = getView(preload);
					LinearLayList.addView(layoutItem);// 布局add进去
				}
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * Returns true when there are no cached records, and replaces preloadList with the freshly
	 * read list as a side effect.
	 */
	private Boolean isDownSize() {// 下载个数是0时返回true
		PreloadDeal preloadDeal = new PreloadDeal(this, 0);
		preloadList = preloadDeal.getPreloadList();
		if (preloadList.size() > 0) {
			return false;
		}
		return true;
	}

	/**
	 * Inflates one list row and records its controls in a new group stored in groupMap under the
	 * play id; bindListenerToControlGroup and the handler find the controls only through that map.
	 */
	public RelativeLayout getView(Preload preload) {
		RelativeLayout relativeLayout = (RelativeLayout) layoutInflater
				.inflate(R.layout.preload_list_item, null);
		preloadContolGroup group = new preloadContolGroup();
		groupMap.put(preload.getLoadPlayId(), group);
		TextView lblvideoName = (TextView) relativeLayout
				.findViewById(R.id.lblVideoName);
		lblvideoName.setText(preload.getLoadPlayTitle());
		Button btnDelete = (Button) relativeLayout.findViewById(R.id.btnDelete);
		group.setBtnDelete(btnDelete);
		group.setBtnControl((Button) relativeLayout
				.findViewById(R.id.btnControl));
		group.setBtnPlay((Button) relativeLayout.findViewById(R.id.btnPlay));
		group.setLblPercent((TextView) relativeLayout
				.findViewById(R.id.lblPercent));
		group.setLblStatus((TextView) relativeLayout
				.findViewById(R.id.lblStatus));
		group.setLblWeizhi((TextView) relativeLayout
				.findViewById(R.id.lblWeizhi));
		group.setLinearLayProcess((LinearLayout) relativeLayout
				.findViewById(R.id.linearLayProcess));
		group.setLinearLayProcessStatus((LinearLayout) relativeLayout
				.findViewById(R.id.linearLayProcessStatus));
		group.setPlayId(preload.getLoadPlayId());
		group.setProgressBarDown((ProgressBar) relativeLayout
				.findViewById(R.id.ProgressBarDown));
		return relativeLayout;
	}

	/**
	 * Runs the download on the separate preload pool. It first pauses the previous static loader,
	 * then stores a new FileDownloader for this record there. Each progress callback becomes a
	 * what=1 message carrying bytes so far, the record and its row group. An exception sends
	 * what=-1 with the record, so the handler pauses it and frees the single download slot.
	 */
	private void download(final Preload preload) {
		Runnable downloadTask = new Runnable() {
			@Override
			public void run() {
				try {
					if (loader != null)
						loader.PauseDownload();
					loader = new FileDownloader(PreloadActivity.this, preload);
					final preloadContolGroup group = groupMap
							.get(preload.getLoadPlayId());
					loader.download(new DownloadProgressListener() {
						@Override
						public void onDownloadSize(int videoLoadSize) {
							Message msg = Message.obtain();
							msg.what = 1;
							LogUtil.i("0429", "videoLoadSize:"+videoLoadSize);
							msg.getData().putInt("videoLoadSize", videoLoadSize);
							msg.getData().putSerializable("preload", preload);
							msg.getData().putSerializable("group", group);
							handler.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					try {
						Message msg = Message.obtain();
						msg.what = -1;
						msg.obj = preload;
						handler.sendMessage(msg);
						LogUtil.printStackTrace(e);
					} catch (Exception e2) {
						LogUtil.printStackTrace(e2);
					} catch (Error e2) {
						LogUtil.printStackTrace(e2);
					}
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				}
			}
		};
		PreloadThreadPoolWrap.getThreadPool().executeTask(downloadTask);
	}

	/**
	 * Starts or queues one record, and does nothing at all when external storage is not mounted.
	 * When no download is running, it checks free space on the record's storage and then starts
	 * it; otherwise it marks the row waiting. Whenever the card-directory check passes, the record
	 * is flagged loading 1 in memory and in the database, including when the low-space alert is
	 * shown.
	 */
	private void startDowning(final Preload preload) {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (!downing) {
					String kaType;
					long availale;
					String extPath = SdCard
							.getExSdCardRoot();
					if (preload.getLoadLocalPath().contains(extPath)) {
						String ext_video_path = SdCard
								.getTestExVideoPath();
						File fsdcard_ext_video = new File(ext_video_path);
						if (!fsdcard_ext_video.isDirectory()) {
							showDialog(SDCARD_UNAVAILABLE_DIALOG);
							// Returning here skips the loading update, so the record keeps its
							// previous saved state.
							return;
						}
						StatFs statfs = new StatFs(extPath);
						long blocSize = statfs.getBlockSize();
						long availaBlock = statfs.getAvailableBlocks();
						// Block count times block size, both long, gives free bytes without int
						// overflow on large cards.
						availale = (availaBlock * blocSize);
						kaType = "SD卡";
					} else {
						File path = Environment.getExternalStorageDirectory();
						StatFs statfs = new StatFs(path.getPath());
						long blocSize = statfs.getBlockSize();
						long availaBlock = statfs.getAvailableBlocks();
						availale = (availaBlock * blocSize);
						kaType = "闪存";
					}
					// Free space must cover the remaining bytes plus 50,000,000 bytes of headroom:
					// with 200,000,000 total and 50,000,000 done, 200,000,000 free bytes are
					// needed.
					if (availale < preload.getLoadSumByte().intValue()
							- preload.getLoadCurrentByte().intValue()
							+ 50000000) {
						if (noSpace == false) {
							noSpace = true;
							AlertDialog tishi = getAlertDialog(kaType
									+ "剩余空间不足，无法开始离线缓存“"
									+ preload.getLoadPlayTitle() + "”");
							tishi.show();
						}
					} else {
						noSpace = false;
						download(preload);// 初始化下载工具
						Button btn = groupMap.get(preload.getLoadPlayId())
								.getBtnControl();
						btn.setTag("暂停");
						btn.setBackgroundResource(R.drawable.preload_pause_bg);
						groupMap.get(preload.getLoadPlayId()).getLblStatus()
								.setText("状态加载中");
						// Set only after download has been queued, so later calls in the same pass
						// take the waiting branch.
						downing = true;
					}
				} else {// 已有任务在下载，进入等待
					Button btn = groupMap.get(preload.getLoadPlayId())
							.getBtnControl();
					btn.setTag("暂停");
					btn.setBackgroundResource(R.drawable.preload_pause_bg);
					groupMap.get(preload.getLoadPlayId()).getLblStatus()
							.setText("状态等待中");
				}
				preload.setLoading(1);
				Runnable rUpdatePreloadLoading = new Runnable() {
					@Override
					public void run() {
						PreloadDeal preloadDeal = null;
						try {
							preloadDeal = new PreloadDeal(PreloadActivity.this);
							preloadDeal.updatePreloadLoading(
									preload.getLoadPlayId(), 1);
						} catch (Exception e) {
							LogUtil.printStackTrace(e);
						} finally {
							if (preloadDeal != null)
								preloadDeal.release();
						}
					}
				};
				ThreadPoolWrap.getThreadPool().executeTask(
						rUpdatePreloadLoading);
			}
		} catch (Exception e1) {
			LogUtil.printStackTrace(e1);
		} catch (Error e1) {
			LogUtil.printStackTrace(e1);
		}
	}

	/**
	 * Tip shown when a mobile network is reported and mobile caching is off; "不再提示" clears the
	 * static tishi3G so update stops showing it.
	 */
	private AlertDialog getMobileTipDialog() {
		Builder b = new AlertDialog.Builder(this);
		b.setMessage("您正在使用3G/2G网络进行离线缓存，可点击右上角按钮进行设置");
		b.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
		b.setNegativeButton("不再提示", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tishi3G = false;
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
		return b.create();
	}

	/**
	 * Pauses one record and saves loading 0. With a loader present it also clears downing and,
	 * after the database write, posts rStartDownNext so the next record flagged loading can start.
	 * It pauses the shared loader whatever record that loader serves. With no loader it only
	 * updates the row and database when the row still exists, and starts nothing else.
	 */
	private void pauseDowning(final Preload preload) {
		try {
			if (loader != null) {
				loader.PauseDownload();
				downing = false;
				Button btn = groupMap.get(preload.getLoadPlayId())
						.getBtnControl();
				btn.setTag("开始");
				btn.setBackgroundResource(R.drawable.preload_start_bg);
				groupMap.get(preload.getLoadPlayId()).getLblStatus()
						.setText("状态暂停");
				// Clearing the in-memory flag before rStartDownNext runs keeps startDownNext from
				// picking this same record again.
				preload.setLoading(0);
				Runnable rUpdatePreloadLoading = new Runnable() {
					@Override
					public void run() {
						PreloadDeal preloadDeal = null;
						try {
							preloadDeal = new PreloadDeal(PreloadActivity.this);
							preloadDeal.updatePreloadLoading(
									preload.getLoadPlayId(), 0);
							handler.post(rStartDownNext);
						} catch (Exception e) {
							LogUtil.printStackTrace(e);
						} finally {
							if (preloadDeal != null)
								preloadDeal.release();
						}
					}
				};
				ThreadPoolWrap.getThreadPool().executeTask(
						rUpdatePreloadLoading);
			} else {
				Long playId = preload.getLoadPlayId();
				preloadContolGroup group = groupMap.get(playId);
				if (group != null) {
					Button btn = group.getBtnControl();
					if (btn != null) {
						btn.setTag("开始");
						btn.setBackgroundResource(R.drawable.preload_start_bg);
						groupMap.get(preload.getLoadPlayId()).getLblStatus()
								.setText("状态暂停");
						preload.setLoading(0);
						Runnable rUpdatePreloadLoading = new Runnable() {
							@Override
							public void run() {
								PreloadDeal preloadDeal = null;
								try {
									preloadDeal = new PreloadDeal(
											PreloadActivity.this);
									preloadDeal.updatePreloadLoading(
											preload.getLoadPlayId(), 0);
								} catch (Exception e) {
									LogUtil.printStackTrace(e);
								} finally {
									if (preloadDeal != null)
										preloadDeal.release();
								}
							}
						};
						ThreadPoolWrap.getThreadPool().executeTask(
								rUpdatePreloadLoading);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * Clearing isCreate makes a later startDownNext reload from the database instead of walking
	 * this instance's list. releaseResources then drops the background images; super.onDestroy
	 * runs even if that throws.
	 */
	@Override
	protected void onDestroy() {
		try {
			isCreate = false;
			// Stores this destroyed instance so the next onCreate can silence its handler through
			// setHandlerActive(false).
			app.setmPreloadActivity(this);
			releaseResources();
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
		super.onDestroy();
	}

	/**
	 * Plain message dialog with a single OK button.
	 */
	private AlertDialog getAlertDialog(String msg) {
		Builder b = new AlertDialog.Builder(this);
		b.setMessage(msg);
		b.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
		return b.create();
	}

	/**
	 * Picks the next download after a pause or completion. While the screen is live, it starts the
	 * first record that is unfinished (flag 0 or bytes not equal to total) and flagged loading 1,
	 * then stops, so at most one record is passed to startDowning. After onDestroy it instead
	 * reloads the list through rGetPreloadList2.
	 */
	public void startDownNext() {
		try {
			if (isCreate) {
				for (Preload preload : preloadList) {
					if (preload.getLoadFinish().intValue() == 0
							|| preload.getLoadCurrentByte().intValue() != preload
									.getLoadSumByte().intValue()) {
						if (preload.getLoading().intValue() == 1) {
							Long playId = preload.getLoadPlayId();
							preloadContolGroup group = groupMap.get(playId);
							group.getProgressBarDown().setMax(MAX);
							if (preload.getLoadSumByte().intValue() != 0) {
							group.getProgressBarDown()
									.setProgress(
											(int) (preload
													.getLoadCurrentByte()
													.intValue()
													* (long) MAX / preload
													.getLoadSumByte()
													.intValue()));
							}
							startDowning(preload);
							break;
						}
					}
				}
			} else {
				ThreadPoolWrap.getThreadPool().executeTask(rGetPreloadList2);
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * Shows the caching settings with one checkbox for mobile-network caching. Toggling only
	 * changes temSetDownInMobile. Confirming copies it to setDownInMobile: turning the option off
	 * saves it at once, while turning it on opens a warning whose confirm saves true and whose
	 * cancel saves false. Cancelling the first dialog saves nothing.
	 */
	private void shezhi() {
		temSetDownInMobile = setDownInMobile;
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("离线缓存设置");
		String[] items = new String[] { "允许在2G/3G网络下离线缓存"};
		boolean[] select = new boolean[] { setDownInMobile };
		builder.setMultiChoiceItems(items, select,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						// The net effect is that the staged value always ends equal to the box's
						// new checked state.
						temSetDownInMobile = setDownInMobile;
						if (temSetDownInMobile != isChecked) {
							temSetDownInMobile = isChecked;
						}
					}
				});

		builder.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				} catch (Error e) {
					LogUtil.printStackTrace(e);
					return;
				}
				try {
					// The in-memory value becomes true before the warning is answered; only the
					// warning's buttons write the preference.
					setDownInMobile = temSetDownInMobile;
					if (setDownInMobile) {
						AlertDialog.Builder builder = new Builder(
								PreloadActivity.this);
						builder.setTitle("警告");
						builder.setMessage("开启此功能有可能使您产生巨额流量费用，请慎用，确定要开启吗？点'取消'按钮不开启");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										edit.putBoolean("setDownInMobile",
												setDownInMobile).commit();
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										setDownInMobile = false;
										edit.putBoolean("setDownInMobile",
												setDownInMobile).commit();
										try {
											dialog.dismiss();
										} catch (Exception e) {
										}
									}
								});
						builder.show();
					} else {
						edit.putBoolean("setDownInMobile", setDownInMobile)
								.commit();
						try {
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				}
			}
		});
		builder.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					temSetDownInMobile = setDownInMobile;
					dialog.dismiss();
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				}
			}
		});
		builder.show();
	}

	/**
	 * Computes free space on a pool thread and posts rBindShengYu so the label is set on the
	 * handler's thread. The card is reported when its video directory exists, otherwise the
	 * primary external storage; for example 3,221,225,472 free bytes show as 3072MB.
	 */
	private void getSDShenYu() {
		Runnable t = new Runnable() {
			public void run() {
				try {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						String extPath = SdCard
								.getExSdCardRoot();
						String ext_video_path = SdCard
								.getTestExVideoPath();
						File file_sdcard_ext = new File(ext_video_path);
						if (file_sdcard_ext.isDirectory()) {
							StatFs statfs = new StatFs(extPath);
							long blocSize = statfs.getBlockSize();
							long availaBlock = statfs.getAvailableBlocks();
							long availale = (availaBlock * blocSize);
							strSdShengYu = "SD卡剩余空间:"
									+ ((availale / 1024 / 1024)) + "MB";
						} else {
							File path = Environment.getExternalStorageDirectory();
							StatFs statfs = new StatFs(path.getPath());
							long blocSize = statfs.getBlockSize();
							long availaBlock = statfs.getAvailableBlocks();
							long availale = (availaBlock * blocSize);
							strSdShengYu = "闪存剩余空间:"
									+ ((availale / 1024 / 1024)) + "MB";
						}
					} else {
						strSdShengYu = "未检测到存储卡";
					}
					handler.post(rBindShengYu);
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				}
			}
		};
		tp.executeTask(t);
	}

	/**
	 * The search key opens search without a request code, so returning from it does not reload the
	 * list; the key still goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent intent = new Intent("com.privilin.cnrvideo.action.search");
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Four footer buttons share one FootBtnListener; imgbtnCollect gets no listener and carries
	 * the preload_over background, while the others get their normal images.
	 */
	private void addFootBarListener() {
		try {
			FootBtnListener footBtnListener = new FootBtnListener();
			imgbtnNew = (ImageButton) this.findViewById(R.id.imgbtnNew);
			imgbtnRank = (ImageButton) this.findViewById(R.id.imgbtnRank);
			imgbtnCategory = (ImageButton) this
					.findViewById(R.id.imgbtnCategory);
			imgbtnCollect = (ImageButton) this
					.findViewById(R.id.imgbtnCollect);
			imgbtnMore = (ImageButton) this.findViewById(R.id.imgbtnMore);
			imgbtnNew.setOnClickListener(footBtnListener);
			imgbtnRank.setOnClickListener(footBtnListener);
			imgbtnCategory.setOnClickListener(footBtnListener);
			imgbtnMore.setOnClickListener(footBtnListener);

			imgbtnCollect.setBackgroundResource(R.drawable.preload_over);
			imgbtnNew.setBackgroundResource(R.drawable.news);
			imgbtnRank.setBackgroundResource(R.drawable.rank);
			imgbtnCategory.setBackgroundResource(R.drawable.topic);
			imgbtnMore.setBackgroundResource(R.drawable.my);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * Created on the thread that constructs the activity, so posted runnables and messages run
	 * there and may touch views. Case 1 handles progress and completion, and case -1 handles a
	 * failed download.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped while handlerActive is false. A newer instance's onCreate sets
			// it to false on the instance that onDestroy stored, so a destroyed screen's handler
			// stops touching its old views.
			if (handlerActive) {
				try {
					switch (msg.what) {
					case 1:
						try {
							Preload preload = (Preload) msg.getData()
									.getSerializable("preload");
							final preloadContolGroup group = (preloadContolGroup) msg
									.getData().getSerializable("group");
							int videoLoadSize = msg.getData().getInt("videoLoadSize");
							// A zero total size makes the message a no-op, which avoids dividing
							// by zero.
							final int videoSumSize = preload.getLoadSumByte();
							
							if (videoSumSize != 0) {
								currentLoadPlayId = preload.getLoadPlayId();
								loadMili = (videoLoadSize * 1000L)
										/ videoSumSize;
								// Completion: the finished state is saved on the pool and then
								// rStartDownNext is posted. The views are updated here and the
								// loader is dropped. downing is cleared in this same message, so
								// it is already false when the posted rStartDownNext runs on this
								// thread.
								if (videoLoadSize >= videoSumSize) {// 完成
									Runnable task = new Runnable() {
										public void run() {
											PreloadDeal preloadDeal = null;
											try {
												preloadDeal = new PreloadDeal(
														PreloadActivity.this);
												// The arguments save the final byte count and total
												// with the finish flag 1 and loading 0.
												preloadDeal.updatePreload(
														preload
																.getLoadPlayId(),
														videoLoadSize,
														videoSumSize, 1, 0);
												handler.post(rStartDownNext);
											} catch (Exception e) {
												LogUtil.printStackTrace(e);
											} finally {
												if (preloadDeal != null)
													preloadDeal.release();
											}
										}
									};
									tp.executeTask(task);
									preload.setLoadFinish(1);
									group.getLblStatus().setText("状态已完成");
									group.getLinearLayProcessStatus()
											.setVisibility(View.GONE);
									group.getLinearLayProcess().setVisibility(
											View.GONE);
									group.getBtnControl().setVisibility(
											View.INVISIBLE);
									if (loader != null) {
										loader.PauseDownload();
										loader = null;
									}
									downing = false;
								} else {
									// Partial progress: for example 30,000,000 of 120,000,000
									// bytes sets the bar to 250 and the label to "25.00".
									group.getProgressBarDown()
											.setProgress(
													(int) (videoLoadSize
															* (long) MAX / videoSumSize));
									String result = myformat
											.format(videoLoadSize * 100.0
													/ videoSumSize);
									group.getLblPercent().setText(result);
									preload.oldCurrentByte = preload
											.getLoadCurrentByte();
								}
							}
						} catch (Exception e) {
							LogUtil.printStackTrace(e);
						}
						break;
					// downing is cleared before pauseDowning, so the rStartDownNext that
					// pauseDowning posts can start another record.
					case -1:// 下载出错: 此项暂停, 不再挡住其他任务
						downing = false;
						pauseDowning((Preload) msg.obj);
						break;
					}
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				}
			}
		}
	};

	/**
	 * Shared general pool used for the free-space check and the completion write; the list loads
	 * and other database updates get the same pool through ThreadPoolWrap.getThreadPool().
	 */
	private ThreadPoolWrap tp = ThreadPoolWrap.getThreadPool();
	/**
	 * Order matters: bindListenerToControlGroup looks up the groups that initData has just
	 * created.
	 */
	private Runnable rReInitData = new Runnable() {
		public void run() {
			initData();
			bindListenerToControlGroup();
		}
	};
	/**
	 * Reads the records on a pool thread and assigns preloadList there; the rebuild is posted to
	 * the handler only for a non-null list.
	 */
	private Runnable rGetPreloadList = new Runnable() {
		public void run() {
			PreloadDeal preloadDeal = null;
			try {
				preloadDeal = new PreloadDeal(PreloadActivity.this, 0);
				preloadList = preloadDeal.getPreloadList();
				if (preloadList != null) {
					handler.post(rReInitData);
				}
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} finally {
				if (preloadDeal != null)
					preloadDeal.release();
			}
		}
	};
	/**
	 * Posted by pauseDowning and by download completion so startDownNext runs on the handler's
	 * thread.
	 */
	private Runnable rStartDownNext = new Runnable() {
		public void run() {
			startDownNext();
		}
	};
	/**
	 * Used when the list is reloaded after onDestroy: it rebuilds and binds the rows like
	 * rReInitData. Then it calls startDowning again for the first unfinished record flagged
	 * loading.
	 */
	private Runnable rReInitData2 = new Runnable() {
		public void run() {
			initData();
			bindListenerToControlGroup();
			for (Preload preload : preloadList) {
				if (preload.getLoadFinish().intValue() == 0
						|| preload.getLoadCurrentByte().intValue() != preload
								.getLoadSumByte().intValue()) {
					if (preload.getLoading().intValue() == 1) {
						Long playId = preload.getLoadPlayId();
						preloadContolGroup group = groupMap.get(playId);
						group.getProgressBarDown().setMax(MAX);
						if (preload.getLoadSumByte().intValue() != 0) {
							group.getProgressBarDown().setProgress(
									(int) (preload.getLoadCurrentByte()
											.intValue()
											* (long) MAX / preload.getLoadSumByte()
											.intValue()));
						}
						PreloadActivity.this.startDowning(preload);
						break;
					}
				}
			}
		}
	};
	/**
	 * Same database read as rGetPreloadList, but it posts rReInitData2; it is reached only from
	 * startDownNext when isCreate is false.
	 */
	private Runnable rGetPreloadList2 = new Runnable() {
		public void run() {
			PreloadDeal preloadDeal = null;
			try {
				preloadDeal = new PreloadDeal(PreloadActivity.this, 0);
				preloadList = preloadDeal.getPreloadList();
				Log.e(PreloadActivity.class.toString(), preloadList.size()
						+ "");
				if (preloadList != null) {
					handler.post(rReInitData2);
				}
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} finally {
				if (preloadDeal != null)
					preloadDeal.release();
			}
		}
	};
	/**
	 * Copies the text prepared by getSDShenYu into the label on the handler's thread.
	 */
	private Runnable rBindShengYu = new Runnable() {
		public void run() {
			try {
				lblShengYu.setText(strSdShengYu);
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error e) {
				LogUtil.printStackTrace(e);
			}
		}
	};

	public boolean isHandlerActive() {
		return handlerActive;
	}

	/**
	 * Called by the next instance's onCreate with false, after which handleMessage ignores every
	 * message for this instance.
	 */
	public void setHandlerActive(boolean handlerActive) {
		this.handlerActive = handlerActive;
	}

	/**
	 * Only volume, home, back and search keys reach normal dispatch; every other key event, and
	 * any event whose check throws, is reported as handled and has no effect on this screen.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
					|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
					|| event.getKeyCode() == KeyEvent.KEYCODE_HOME
					|| event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return super.dispatchKeyEvent(event);
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
		return true;
	}

	/**
	 * Network-change callback passed on from the base activity first. A network type of "2" shows
	 * the mobile tip, but only when the stored preference disallows mobile caching and the tip has
	 * not been silenced.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		NetworkInfoObservable mData = (NetworkInfoObservable) data;
		String netType = mData.getNetType();
		if (netType != null && netType.equals("2")) {
			if (!sharePreferences.getBoolean("setDownInMobile", false)) {
				if (tishi3G)
					showDialog(MOBILE_TIP_DIALOG);
			}
		}
	}

	/**
	 * Clears footer and control button backgrounds when the screen is destroyed. It walks
	 * preloadList and expects a group for every record, so it relies on the list having been
	 * bound.
	 */
	public void releaseResources() {
		imgbtnCollect.setBackgroundDrawable(null);
		imgbtnNew.setBackgroundDrawable(null);
		imgbtnRank.setBackgroundDrawable(null);
		imgbtnCategory.setBackgroundDrawable(null);
		imgbtnMore.setBackgroundDrawable(null);
		imgbtnHistory.setBackgroundDrawable(null);
		for (Preload preload : preloadList) {
			Long playId = preload.getLoadPlayId();
			preloadContolGroup group = groupMap.get(playId);
			Button btn = group.getBtnControl();
			btn.setBackgroundDrawable(null);
		}
	}
}
