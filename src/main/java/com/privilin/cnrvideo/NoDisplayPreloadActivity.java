/*
 * Resumes the offline video download queue and then closes itself. onCreate queues a database read
 * of the preload records. The UI thread then builds one row per record, wires its buttons and
 * starts the first record marked as loading, and the activity finishes. Downloads run through the
 * FileDownloader held in PreloadActivity.loader, which other screens share, and progress reaches
 * the rows through the Handler as message 1. The downing flag lets only one item download at a
 * time, and other loading items show as waiting. When an item completes or is paused,
 * rStartDownNext picks the next loading item; after the activity is destroyed, it first reloads
 * the list and rebuilds the rows.
 */
package com.privilin.cnrvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.cnrvideo.dba.PreloadDeal;
import com.privilin.cnrvideo.model.Preload;
import com.privilin.cnrvideo.model.preloadContolGroup;
import com.privilin.cnrvideo.player.MAppPlayerLocal;
import com.privilin.cnrvideo.predownload.DownloadProgressListener;
import com.privilin.cnrvideo.predownload.FileDownloader;
import com.privilin.cnrvideo.util.CheckNetUtil;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.PreloadThreadPoolWrap;
import com.privilin.cnrvideo.util.SdCard;
import com.privilin.cnrvideo.util.ThreadPoolWrap;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class NoDisplayPreloadActivity extends Activity{
	/**
	 * Used only to obtain the context handed to each FileDownloader.
	 */
	private SohuApplication app;
	ProgressDialog mypDialog; 
	/**
	 * Static, so choosing "不再提示" in the mobile-network notice silences it for every later instance
	 * in the process.
	 */
	private static boolean tishi3G = true;
	/**
	 * True from onCreate until onDestroy; startDownNext uses it to decide whether the rows and
	 * preloadList can be used directly or must be reloaded first.
	 */
	private boolean isCreate = false;
	
	/**
	 * Set once startDowning hands an item to download; while true, further starts only mark the
	 * item as waiting. Cleared on completion, on a -1 message, on pause with a live loader, and by
	 * initData.
	 */
	private boolean downing = false;
	/**
	 * Maps each play id to the controls of its row; filled by getView and emptied by initData, so
	 * lookups made before the rows are rebuilt return null.
	 */
	private HashMap<Long, preloadContolGroup> groupMap = new HashMap<Long, preloadContolGroup>();
	private HashMap<Long, Preload> preloadMap = new HashMap<Long, Preload>();
	/**
	 * Assigned on a worker thread by rGetPreloadList or rGetPreloadList2 and read on the UI thread
	 * only after they post their follow-up runnable.
	 */
	private ArrayList<Preload> preloadList;
	/**
	 * Progress bars run from 0 to 1000 (per mille); startDowning also uses 50*MAX*MAX, i.e.
	 * 50,000,000 bytes, as a free-space margin.
	 */
	private final int MAX = 1000;
	private LinearLayout LinearLayList;
	private LayoutInflater layoutInflater;
	private SharedPreferences sharePreferences;
	/**
	 * Set after one low-space alert so later start attempts stay silent; cleared once a start
	 * passes the space check.
	 */
	private boolean noSpace = false;
	/**
	 * Two decimals for the percent label, so 123 of 1000 bytes shows "12.30".
	 */
	DecimalFormat myformat = new DecimalFormat("#0.00");
	public static Long currentLoadPlayId;
	/**
	 * Per-mille progress handed to the local player as the "loadMili" extra.
	 */
	public static long loadMili = 1000;
	/**
	 * Pool for the database write made after a completed download.
	 */
	private ThreadPoolWrap tp = ThreadPoolWrap.getThreadPool();
	
	
	/**
	 * Shows a spinner, then queues rGetPreloadList on the worker pool; all row building happens
	 * later on the UI thread when that runnable posts rReInitData. Exceptions and Errors are
	 * logged and not rethrown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
			try{
			isCreate = true;
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.nodisplay_preload_activity);
			app = (SohuApplication)this.getApplication();
			mypDialog = new ProgressDialog(this); 
			mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			mypDialog.setTitle("请稍候");
			mypDialog.setMessage("正在开始缓存");
			mypDialog.setIcon(R.drawable.icon); 
			mypDialog.setCancelable(true); 
			mypDialog.show();
			
			sharePreferences = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
			layoutInflater = this.getLayoutInflater();
			LinearLayList = (LinearLayout)findViewById(R.id.LinearLayList);
			ThreadPoolWrap.getThreadPool().executeTask(rGetPreloadList);
			}catch(Exception ex){
				LogUtil.printStackTrace(ex);
			}catch(Error e){
				LogUtil.printStackTrace(e);
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// Request code 1 reloads the list, which rebuilds the rows and, through rReInitData,
			// finishes this activity.
			if(requestCode==1){
				ThreadPoolWrap.getThreadPool().executeTask(rGetPreloadList);
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}catch(Exception ex){
			LogUtil.printStackTrace(ex);
		}catch(Error e){
			LogUtil.printStackTrace(e);
		}
	}
	
	/**
	 * Runs on the UI thread after initData, which must have filled groupMap for every entry of
	 * preloadList. Per row it sets the progress bar, the location label and three button
	 * listeners, and resumes records whose loading flag is 1. The first that passes startDowning's
	 * checks downloads, and the rest show as waiting. The two flags below make each storage alert
	 * appear at most once per pass instead of once per row.
	 */
	private void bindListenerToControlGroup() {
		try {
			boolean cunchukabukeyong = false;
			boolean sdkabukeyong = false;
			// Paths containing the external SD root count as SD-card items; those also need the
			// external video directory to exist before they can be started, played or deleted.
			final String sdCardExt = SdCard.getExSdCardRoot();
			final String extVideoPath = SdCard.getTestExVideoPath();
			for(final Preload preload : preloadList){
				 Long playId = preload.getLoadPlayId();
				 preloadContolGroup group = groupMap.get(playId);
				 
				 // Progress is stored per mille: 25,000,000 of 100,000,000 bytes gives 250 of
				 // 1000. A total of zero skips the update so nothing divides by zero.
				 group.getProgressBarDown().setMax(MAX);
				 if(preload.getLoadSumByte()!=0)
				 group.getProgressBarDown().setProgress((int)(preload.getLoadCurrentByte()*1000L / preload.getLoadSumByte()));
			 
				 group.getBtnControl().setOnClickListener(
					 new OnClickListener(){
						 @Override
						 public void onClick(View v) {
							//开始的情况下
							if(v.getTag().equals("开始")){
								//判断存储卡是否可用
								if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
									if(preload.getLoadLocalPath().contains(sdCardExt))
									{
										//要在sd卡上写入数据
										File fsdcard_ext_video = new File(extVideoPath);
										if(fsdcard_ext_video.isDirectory())
										{
											startDowning(preload);
										}else{
											alertDialog("SD卡不可用");
										}
									}else{
										startDowning(preload);
									}
								}else{
									alertDialog("存储卡不可用");
								}
							//正在加载的情况下
							}else{
								pauseDowning(preload);
							}
						 }
					 }
				  );
				 if(preload.getLoadLocalPath().contains(sdCardExt)){
					 group.getLblWeizhi().setText("[SD卡]");
				 }else{
					 group.getLblWeizhi().setText("[闪存]");
				 }
				 // Complete means the finish flag is 1 and the byte counts match; INVISIBLE rather
				 // than GONE keeps the button's space in the row layout.
				 if(preload.getLoadFinish()==1 && preload.getLoadCurrentByte().intValue()==preload.getLoadSumByte().intValue()){
					 group.getLblStatus().setText("状态已完成");
					 group.getLinearLayProcessStatus().setVisibility(View.GONE);
					 group.getLinearLayProcess().setVisibility(View.GONE);
					 group.getBtnControl().setVisibility(View.INVISIBLE);
				 }else{
						 if(preload.getLoading()==1){
							 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
									if(preload.getLoadLocalPath().contains(sdCardExt))
									{
										//要在sd卡上写入数据
										File fsdcard_ext_video = new File(extVideoPath);
										if(fsdcard_ext_video.isDirectory())
										{
											startDowning(preload);
										}else{
											if(!sdkabukeyong){
												alertDialog("SD卡不可用");
												sdkabukeyong = true;
											}
										}
									}else{
										startDowning(preload);
									}
							}else{
								if(!cunchukabukeyong){
									alertDialog("存储卡不可用");
									cunchukabukeyong=true;
								}
							}
					}else{
						 // Paused rows get the "开始" tag that the control listener checks.
						 Button btn = group.getBtnControl();
						 btn.setTag("开始");
						 btn.setBackgroundResource(R.drawable.preload_start_bg);
						 group.getLblStatus().setText("状态暂停");
					}
				 }
				 
				 // The player gets the record, its local path and loadMili in per mille: 1000 when
				 // complete, 0 when the total is zero, else current*1000/total. For example,
				 // 40,000,000 of 160,000,000 bytes gives 250. The value is also left in the static
				 // loadMili.
				 group.getBtnPlay().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//判断存储卡是否可用
						if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
							if(preload.getLoadLocalPath().contains(sdCardExt))
							{
								//要在sd卡上写入数据
								File fsdcard_ext_video = new File(extVideoPath);
								if(fsdcard_ext_video.isDirectory())
								{
									Intent intent = new Intent();
									intent.setClass(NoDisplayPreloadActivity.this, MAppPlayerLocal.class);
									intent.putExtra("preload",preload);
							    	intent.putExtra("realUrl", preload.getLoadLocalPath());
							    	intent.putExtra("videoTitle",preload.getLoadPlayTitle());
							    	if(preload.getLoadFinish()==1  && preload.getLoadCurrentByte().intValue()==preload.getLoadSumByte().intValue()){
							    		NoDisplayPreloadActivity.loadMili = 1000;
							    	}else{
							    		if(preload.getLoadSumByte()==0){
							    			NoDisplayPreloadActivity.loadMili = 0;
							    		}else{
							    			NoDisplayPreloadActivity.loadMili = preload.getLoadCurrentByte().intValue()*1000L / preload.getLoadSumByte().intValue();
							    		}
							    	}
							    	intent.putExtra("loadMili",NoDisplayPreloadActivity.loadMili);
							    	startActivity(intent);
								}else{
									alertDialog("SD卡不可用");
								}
							}else{
								// Phone-storage items are played only if the cached file is
								// already on disk.
								String videoLocalPath = preload.getLoadLocalPath();
								File file_videoLocal = new File(videoLocalPath);
						    	if(file_videoLocal.exists()){
							    	Intent intent = new Intent();
									intent.setClass(NoDisplayPreloadActivity.this, MAppPlayerLocal.class);
									intent.putExtra("preload",preload);
							    	intent.putExtra("realUrl", preload.getLoadLocalPath());
							    	intent.putExtra("videoTitle",preload.getLoadPlayTitle());
							    	if(preload.getLoadFinish()==1 && preload.getLoadCurrentByte().intValue()==preload.getLoadSumByte().intValue()){
							    		NoDisplayPreloadActivity.loadMili = 1000;
							    	}else{
							    		if(preload.getLoadSumByte()==0){
							    			NoDisplayPreloadActivity.loadMili = 0;
							    		}else{
							    			NoDisplayPreloadActivity.loadMili = preload.getLoadCurrentByte().intValue()*1000L / preload.getLoadSumByte().intValue();
							    		}
							    	}
							    	intent.putExtra("loadMili",NoDisplayPreloadActivity.loadMili);
									startActivity(intent);
						    	}else{
						    		alertDialog("缓存数据不存在，无法播放");
						    	}
							}
						}else{
							alertDialog("存储卡不可用");
						}
					}
		      	 });
		     		// The percent label uses integer division, so 1 of 3 bytes shows 33.
		     		if(preload.getLoadSumByte()!=0){
					 group.getProgressBarDown().setProgress((int)(preload.getLoadCurrentByte()*1000L / preload.getLoadSumByte()));
		     		 int result = (int)(preload.getLoadCurrentByte()*100L / preload.getLoadSumByte());
		     		 group.getLblPercent().setText(String.valueOf(result));
		     		}
		     		// After confirmation the item is paused and its file removed on the UI thread.
		     		// The record is then deleted on a worker thread and the list reloaded; that
		     		// reload posts rReInitData, which rebuilds the rows and finishes the activity.
		     		group.getBtnDelete().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//询问是否删除，确定的操作，删除线程的任务以及删除数据库记录以及删除文件
							AlertDialog dialog = new AlertDialog.Builder(v.getContext())
							.setTitle("删除确认")
							.setMessage("确认要删除此缓存任务和数据吗？")
							.setCancelable(false)
							.setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
										if(preload.getLoadLocalPath().contains(sdCardExt))
										{
											//要在sd卡上写入数据
											File fsdcard_ext_video = new File(extVideoPath);
											if(fsdcard_ext_video.isDirectory())
											{
												pauseDowning(preload);
												//全部重新加载
												String localPath = preload.getLoadLocalPath();
												if(localPath!=null && localPath.length()>0){
													File f = new File(localPath);
													if(f.exists()){
														f.delete();
													}
												}
												 
												Runnable rDelete = new Runnable(){
													public void run() {
														PreloadDeal deal = null;
														try
														{
															deal = new PreloadDeal(NoDisplayPreloadActivity.this);
															deal.deletePreload(playId);
															// Queued only after deletePreload returns, so the
															// reloaded list no longer holds this record.
															ThreadPoolWrap.getThreadPool().executeTask(rGetPreloadList);
														}catch(Exception ex)
														{
															LogUtil.printStackTrace(ex);
														}
														finally
														{
															if(null != deal)
															{
																deal.release();
															}
														}
													}
												};
												ThreadPoolWrap.getThreadPool().executeTask(rDelete);
											}else{
												alertDialog("SD卡不可用");
											}
										}else{
											pauseDowning(preload);
											//全部重新加载
											String localPath = preload.getLoadLocalPath();
											if(localPath!=null && localPath.length()>0){
												File f = new File(localPath);
												if(f.exists()){
													f.delete();
												}
											}
											
											Runnable rDelete = new Runnable(){
												public void run() {
													PreloadDeal deal = null;
													try
													{
														deal = new PreloadDeal(NoDisplayPreloadActivity.this);
														deal.deletePreload(playId);
														ThreadPoolWrap.getThreadPool().executeTask(rGetPreloadList);
													}catch(Exception ex)
													{
														LogUtil.printStackTrace(ex);
													}
													finally
													{
														if(null != deal)
														{
															deal.release();
														}
													}
												}
											};
											ThreadPoolWrap.getThreadPool().executeTask(rDelete);
										}
									}else{
										alertDialog("存储卡不可用");
									}
				 				}
							})
							.setNegativeButton(R.string.exit_no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.create();
							dialog.show(); 
						}
		     		});
			 }
		}catch(Exception ex){
			LogUtil.printStackTrace(ex);
		}catch(Error er){
			LogUtil.printStackTrace(er);
		}
	}

	/**
	 * Rebuilds the row views from preloadList on the UI thread. It pauses the shared loader
	 * without clearing it and resets downing, so afterwards no item counts as running here and
	 * bindListenerToControlGroup may restart one.
	 */
	public void  initData(){
		try{
			downing = false;
			LinearLayList.removeAllViews();
			groupMap.clear();
			if(PreloadActivity.loader!=null){
				PreloadActivity.loader.PauseDownload();
			}
			if(preloadList!=null){
				for(Preload preload : preloadList){
					// oldCurrentByte keeps the byte count the row started from.
					preload.oldCurrentByte = preload.getLoadCurrentByte();
					// preloadMap is not cleared here, so records from earlier loads stay in it,
					// replaced only when a play id repeats.
					preloadMap.put(preload.getLoadPlayId(), preload);
					RelativeLayout layoutItem = getView(preload);
					LinearLayList.addView(layoutItem);
				}
			}
		}catch(Exception ex){
			LogUtil.printStackTrace(ex);
		}catch(Error er){
			LogUtil.printStackTrace(er);
		}
	}
		
	/**
	 * Inflates one row with no parent and registers its controls in groupMap under the play id;
	 * the caller adds the row to the list.
	 */
	public RelativeLayout getView(Preload preload) {
			RelativeLayout relativeLayout = (RelativeLayout)layoutInflater.inflate(R.layout.preload_list_item,null);
			preloadContolGroup group = new preloadContolGroup();
			groupMap.put(preload.getLoadPlayId(), group);

			TextView lblVideoName = (TextView) relativeLayout.findViewById(R.id.lblVideoName);
			lblVideoName.setText(preload.getLoadPlayTitle());
			
			Button btnDelete = (Button) relativeLayout.findViewById(R.id.btnDelete);
			group.setBtnDelete(btnDelete);
			
			group.setBtnControl((Button) relativeLayout.findViewById(R.id.btnControl));
			group.setBtnPlay((Button) relativeLayout.findViewById(R.id.btnPlay));
			group.setLblPercent((TextView) relativeLayout.findViewById(R.id.lblPercent));
			group.setLblStatus((TextView) relativeLayout.findViewById(R.id.lblStatus));
			group.setLblWeizhi((TextView) relativeLayout.findViewById(R.id.lblWeizhi));
			group.setLinearLayProcess((LinearLayout) relativeLayout.findViewById(R.id.linearLayProcess));
			group.setLinearLayProcessStatus((LinearLayout) relativeLayout.findViewById(R.id.linearLayProcessStatus));
			group.setPlayId(preload.getLoadPlayId());
			group.setProgressBarDown((ProgressBar) relativeLayout.findViewById(R.id.ProgressBarDown));
			return relativeLayout;
	}

	/**
	 * UI控件画面的重绘(更新视频文件加载进度)
	 */
	private Handler handler = new Handler(){
		// Runs on the thread that created the activity. Message 1 carries progress and -1 a failed
		// download; any other code is ignored.
		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
				case 1:
					try
					{
						// The record and group come from the bundle filled by onDownloadSize in
						// download, and the group's views are changed directly.
						Preload preload = (Preload) msg.getData().getSerializable("preload");
						preloadContolGroup group = (preloadContolGroup) msg.getData().getSerializable("group");
						int videoLoadSize = msg.getData().getInt("videoLoadSize");
						int videoSumSize = preload.getLoadSumByte();
						// A total of zero skips every update, including completion, since each
						// step divides by it.
						if(videoSumSize!=0){
							PreloadActivity.currentLoadPlayId = preload.getLoadPlayId();
							// Per mille, e.g. 30,000 of 120,000 bytes gives 250; these statics
							// belong to PreloadActivity, not this class.
							PreloadActivity.loadMili = videoLoadSize * 1000L / videoSumSize;
							LogUtil.i("loadMili","0currentLoadPlayId"+PreloadActivity.currentLoadPlayId);
							LogUtil.i("loadMili","0loadMili"+PreloadActivity.loadMili);
							//进度条上进度
							if(videoLoadSize >= videoSumSize){
								Runnable r = new Runnable(){
									  public void run() {
		 									PreloadDeal pd = null;
		 									 try{
		 										pd = new PreloadDeal(NoDisplayPreloadActivity.this);
		 										pd.updatePreload(preload.getLoadPlayId(), videoLoadSize, videoSumSize, 1,0);
		 										handler.post(rStartDownNext);
		 									 }catch (Exception e) {
		 										LogUtil.printStackTrace(e); 
		 									 }finally{
		 										 if(pd!=null)
		 											 pd.release();
		 									 }
								  		 }
								};
								tp.executeTask(r);
								
								preload.setLoadFinish(1);
								group.getLblStatus().setText("状态已完成");
								group.getLinearLayProcessStatus().setVisibility(View.GONE);
								group.getLinearLayProcess().setVisibility(View.GONE);
								group.getBtnControl().setVisibility(View.INVISIBLE);
								if(PreloadActivity.loader!=null){
									PreloadActivity.loader.PauseDownload();
									// With the shared loader cleared, later pauseDowning calls
									// take the branch that has no loader.
									PreloadActivity.loader = null;
								}
								downing = false;
								// Leaves the switch, skipping the progress update below.
								break;
							}
							// The bar is in per mille and the label has two decimals: 1,234 of
							// 10,000 bytes gives bar 123 and "12.34".
							group.getProgressBarDown().setProgress((int)(videoLoadSize * 1000L / videoSumSize));
							String result = myformat.format(videoLoadSize*100.0 / videoSumSize);
							group.getLblPercent().setText(result);
							preload.oldCurrentByte = preload.getLoadCurrentByte();
						}
					}catch(Exception ex)
					{
						LogUtil.printStackTrace(ex);
					}
					break;
				case -1:// 下载出错: 此项暂停, 不再挡住其他任务
					downing = false;
					// Pausing resets the row and, while the loader is still set, queues
					// rStartDownNext after the database update.
					pauseDowning((Preload) msg.obj);
					break;
				default:
					break;
				}
			}catch(Exception e){
				LogUtil.printStackTrace(e);
			}catch(Error er){
				LogUtil.printStackTrace(er);
			}
		}
	};
		
	/**
	 * Runs on the separate preload pool. It pauses any running shared loader and replaces it with
	 * a new FileDownloader for this item. Progress goes to the handler as message 1, carrying the
	 * byte count, record and row controls. Any exception, including one from the download call,
	 * becomes message -1 so the UI thread pauses the item.
	 */
	private void download(final Preload preload){
		Runnable downloadTask = new Runnable() {
			@Override
			public void run() {
				try
				{
					if(PreloadActivity.loader!=null){
						PreloadActivity.loader.PauseDownload();
					}
					// The context comes from the application's getmNewActivity rather than this
					// activity, which rReInitData finishes while the download may still run.
					PreloadActivity.loader = new FileDownloader(NoDisplayPreloadActivity.this.app.getmNewActivity(), preload);
					//UI界面加载的进度条
					final preloadContolGroup group = groupMap.get(preload.getLoadPlayId());
					PreloadActivity.loader.download(new DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size) {
							Message msg = Message.obtain();
							msg.what = 1;
							LogUtil.i("0429","videoLoadSize:"+size);
							msg.getData().putInt("videoLoadSize", size);
							msg.getData().putSerializable("preload", preload );
							msg.getData().putSerializable("group", group);
							handler.sendMessage(msg); 
						}
					});
				}catch (Exception e) {
					try
					{
						Message msg = Message.obtain();
						// Code -1 pauses the item, so the next one can start.
						msg.what = -1;
						msg.obj = preload;
						handler.sendMessage(msg); 
						
						LogUtil.printStackTrace(e);
					}catch(Exception ex)
					{
						LogUtil.printStackTrace(ex);
					}catch(Error er)
					{
						LogUtil.printStackTrace(er);
					}
				}catch(Error er)
				{
					LogUtil.printStackTrace(er);
				}
			}
		};
		PreloadThreadPoolWrap.getThreadPool().executeTask(downloadTask);
	}
		
	/**
	 * Does nothing unless external storage is mounted. With no download running it checks free
	 * space and the network setting, then starts the item; with one running it only marks the row
	 * as waiting. Unless the SD-card check returns early, the loading flag is then set to 1 in
	 * memory and in the database, so startDownNext can pick the item later.
	 */
	private void startDowning(final Preload preload){
		try
		{
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				if(downing==false){	
					long availale = 0;
					String kaType = "";
					//选择缓存到哪里 计算出缓存的阅读
					String extPath = SdCard.getExSdCardRoot();
					if(preload.getLoadLocalPath().contains(extPath)){
						//要在sd卡上写入数据
						String ext_video_path = SdCard.getTestExVideoPath();
						File fsdcard_ext_video = new File(ext_video_path);
						if(fsdcard_ext_video.isDirectory())
						{
							StatFs statfs = new StatFs(extPath);
							long blocSize = statfs.getBlockSize();
							availale = statfs.getAvailableBlocks()*blocSize;
							kaType = "SD卡";
						}else{
							alertDialog("SD卡不可用");
							return;
						}
					}else{
						File path=Environment.getExternalStorageDirectory();
						StatFs statfs = new StatFs(path.getPath());
						long blocSize = statfs.getBlockSize();
						availale = statfs.getAvailableBlocks()*blocSize;
						kaType = "闪存";
					}
					
					// Needs the remaining bytes plus a 50,000,000-byte margin: 300,000,000 total
					// with 100,000,000 done requires 250,000,000 bytes free. The byte counts are
					// int, so the right-hand sum is computed in int.
					if(availale < preload.getLoadSumByte() - preload.getLoadCurrentByte()+50*MAX*MAX){
						if(!noSpace){
      						noSpace = true;
      						alertDialog(kaType+"剩余空间不足，无法开始离线缓存“"+preload.getLoadPlayTitle()+"”");
						}
	  				}else{
	  					// When checkNetState reports true and "setDownInMobile" is false, the
	  					// alert is shown and nothing starts.
	  					if(CheckNetUtil.checkNetState(this) && !sharePreferences.getBoolean("setDownInMobile", false))
	  					{
	  						alertDialog("您正在使用3G/2G网络，默认禁止离线缓存，请点击右上角按钮进行设置");
	  						noSpace = false;
	  					}else{
	  						noSpace = false;
	  						// An information notice only, and none once the activity has finished. The
	  						// download still starts below.
	  						if(CheckNetUtil.checkNetState(this) && tishi3G && !isFinishing()){
	  							AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  							builder.setMessage("您正在使用3G/2G网络进行离线缓存，可点击右上角按钮进行设置");
	 
	  							builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
	  								 public void onClick(DialogInterface dialog, int which){
         								try{
         									dialog.dismiss();
         								}catch(Exception ex){
         									LogUtil.printStackTrace(ex);
         								}
         							}
         					 	});
	  							
	  							builder.setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
	  								public void onClick(DialogInterface dialog,int which) {
	  									tishi3G = false;
	  									try{
	  	         								dialog.dismiss();
	  	         								}catch(Exception ex){
	  	         								
	  	      							}
	  								}
	  							});
	  							builder.create().show();
	  						}
	  						// The row switches to the pause state and downing is raised right
	  						// after queuing, before the worker has created the loader.
	  						download(preload);
	  						preloadContolGroup group =  groupMap.get(preload.getLoadPlayId());
	  						Button btn = group.getBtnControl();
	  						btn.setTag("暂停");
	  						btn.setBackgroundResource(R.drawable.preload_pause_bg);
	  						groupMap.get(preload.getLoadPlayId()).getLblStatus().setText("状态加载中");
	  						downing = true;
	  					}
	  				}
				}else{
					//显示正在加载
					 Button btn = groupMap.get(preload.getLoadPlayId()).getBtnControl();
					 // Another item is running, so the row shows the pause button and a waiting
					 // status until startDownNext reaches it.
					 btn.setTag("暂停");
					 btn.setBackgroundResource(R.drawable.preload_pause_bg);
					 groupMap.get(preload.getLoadPlayId()).getLblStatus().setText("状态等待中");
				}
				// Reached whenever storage is mounted and the SD check did not return, including
				// the low-space and blocked-network paths.
				preload.setLoading(1);
				//更新任务列表
				Runnable rUpdatePreloadLoading = new Runnable(){
				  public void run() {
						PreloadDeal pd = null;
						 try{
							pd = new PreloadDeal(NoDisplayPreloadActivity.this);
							pd.updatePreloadLoading(preload.getLoadPlayId(),1);
						 }catch (Exception e) {
							 LogUtil.printStackTrace(e); 
						 }finally{
							 if(pd!=null)
								 pd.release();
						 }
				  	}
				};
				ThreadPoolWrap.getThreadPool().executeTask(rUpdatePreloadLoading);
			}
		}catch(Exception ex)
		{
			LogUtil.printStackTrace(ex);
		}catch(Error er)
		{
			LogUtil.printStackTrace(er);
		}
	}
		
		
	/**
	 * With a shared loader, it stops the loader, resets the row and stores loading 0; the worker
	 * then posts rStartDownNext so the next loading item can start. With no loader, it only resets
	 * the row and the record, skips rows that do not exist, and starts nothing.
	 */
	private void pauseDowning(final Preload preload){
		try
		{
			if(PreloadActivity.loader!=null){
				PreloadActivity.loader.PauseDownload();
				// Clearing downing and setting loading 0 before rStartDownNext runs lets another
				// item start while this one is skipped.
				downing = false;
				Button btn = groupMap.get(preload.getLoadPlayId()).getBtnControl();
				btn.setTag("开始");
				btn.setBackgroundResource(R.drawable.preload_start_bg);
				groupMap.get(preload.getLoadPlayId()).getLblStatus().setText("状态暂停");
				preload.setLoading(0);
				//更新任务列表
				Runnable rUpdatePreloadLoading = new Runnable(){
				  public void run() {
						PreloadDeal pd = null;
						 try{
							pd = new PreloadDeal(NoDisplayPreloadActivity.this);
							pd.updatePreloadLoading(preload.getLoadPlayId(),0);
							handler.post(rStartDownNext);
						 }catch (Exception e) {
							 LogUtil.printStackTrace(e); 
						 }finally{
							 if(pd!=null)
								 pd.release();
						 }
				  	}
				};
				ThreadPoolWrap.getThreadPool().executeTask(rUpdatePreloadLoading);
			}else{
					// Reached after completion cleared the loader or before any download started;
					// groupMap may lack the id if initData has cleared it.
					Long playId = preload.getLoadPlayId();
					preloadContolGroup group = groupMap.get(playId);
					if(group!=null){
						Button btn = group.getBtnControl();
						if(btn!=null){
							btn.setTag("开始");
							btn.setBackgroundResource(R.drawable.preload_start_bg);
							groupMap.get(preload.getLoadPlayId()).getLblStatus().setText("状态暂停");
							preload.setLoading(0);
							//更新任务列表
							Runnable rUpdatePreloadLoading = new Runnable(){
							  public void run() {
									PreloadDeal pd = null;
									 try{
										pd = new PreloadDeal(NoDisplayPreloadActivity.this);
										pd.updatePreloadLoading(preload.getLoadPlayId(),0);
									 }catch (Exception e) {
										 LogUtil.printStackTrace(e); 
									 }finally{
										 if(pd!=null)
											 pd.release();
									 }
							  	}
							};
							ThreadPoolWrap.getThreadPool().executeTask(rUpdatePreloadLoading);
						}
					}
			}
		}catch(Exception ex)
		{
			LogUtil.printStackTrace(ex);
		}catch(Error er)
		{
			LogUtil.printStackTrace(er);
		}
	}
		
		
	/**
	 * Clears isCreate first, so a later rStartDownNext reloads the list instead of using these
	 * rows.
	 */
	@Override
	protected void onDestroy() 
	{
		try
		{
			isCreate = false;
			releaseResources();
		}catch(Exception ex)
		{
			LogUtil.printStackTrace(ex);
		}catch(Error er)
		{
			LogUtil.printStackTrace(er);
		}
		super.onDestroy();
	}
		
	/**
	 * Shows a one-button message dialog in this activity's context.
	 */
	private void alertDialog(String msg){
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(msg);
		b.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which){
				try{
					dialog.dismiss();
				}catch(Exception ex){
				}
			}
	 	});
	 	AlertDialog alert = b.create();
	 	alert.show();
	}
		
	/**
	 * Posted after a completion or a pause. While the activity exists, it starts the first
	 * unfinished record whose loading flag is 1 and stops there. Once the activity is destroyed,
	 * it reloads the list through rGetPreloadList2, whose follow-up rebuilds the rows before
	 * resuming.
	 */
	public void startDownNext() {
			try
			{
				if(isCreate==false){
					ThreadPoolWrap.getThreadPool().executeTask(rGetPreloadList2);
				}else{
					for (final Preload preload : preloadList) {
						// Unfinished means the finish flag is 0 or the byte counts differ;
						// complete records and those with loading 0 are skipped.
						if(preload.getLoadFinish()==0 || preload.getLoadCurrentByte().intValue()!=preload.getLoadSumByte().intValue()){
							if(preload.getLoading()==1){
								Long playId = preload.getLoadPlayId();
								preloadContolGroup group = groupMap.get(playId);
							    group.getProgressBarDown().setMax(MAX);
							    if(preload.getLoadSumByte()!=0)
								group.getProgressBarDown().setProgress((int) (preload.getLoadCurrentByte() * 1000L / preload.getLoadSumByte()));
								startDowning(preload);
								break;
							}
						}
					}
				}
			}catch(Exception ex){
				LogUtil.printStackTrace(ex);
			}catch(Error er){
				LogUtil.printStackTrace(er);
			}
	  }

	/**
	 * Reads the records on a worker thread; a null list posts nothing. PreloadDeal is released in
	 * finally even when the read fails.
	 */
	private Runnable rGetPreloadList = new Runnable(){
	  public void run() {
	 		PreloadDeal pd = null;
	 		try{
	 			pd = new PreloadDeal(NoDisplayPreloadActivity.this, 0);
	 			preloadList = pd.getPreloadList();
	 			if(preloadList!=null){
	 				handler.post(rReInitData);
	 			}
	 		}catch (Exception e) {
	 			LogUtil.printStackTrace(e); 
	 		}finally{
	 			if(pd!=null)
	 				pd.release();
	 		}
	  	}
	};
	
	/**
	 * Same read as rGetPreloadList, but it follows with rReInitData2, which resumes a download
	 * without finishing the activity.
	 */
	private Runnable rGetPreloadList2 = new Runnable(){
		  public void run() {
		 		PreloadDeal pd = null;
		 		try{
		 			pd = new PreloadDeal(NoDisplayPreloadActivity.this, 0);
		 			preloadList = pd.getPreloadList();
		 			if(preloadList!=null){
		 				handler.post(rReInitData2);
		 			}
		 		}catch (Exception e) {
		 			LogUtil.printStackTrace(e); 
		 		}finally{
		 			if(pd!=null)
		 				pd.release();
		 		}
		  	}
	};

	/**
	 * Lets worker threads run startDownNext on the UI thread through handler.post.
	 */
	private Runnable rStartDownNext = new Runnable(){
		  public void run() {
			  startDownNext();
		  }
	};

	/**
	 * Builds and binds the rows, which may start a download, then closes the spinner, returns
	 * RESULT_OK and finishes. The download and its handler messages go on after the finish.
	 */
	private Runnable rReInitData = new Runnable(){
	  public void run() {
		  	initData();
			bindListenerToControlGroup();
			try{
				 if(mypDialog!=null)
					 mypDialog.dismiss();
			}catch(Exception ex){
				
			}
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
	 	  }
	};
	
	/**
	 * Rebuilds and binds the rows, then calls startDowning on the first unfinished loading record.
	 * If binding already started a download, downing is set and this call only marks that record
	 * as waiting.
	 */
	private Runnable rReInitData2 = new Runnable(){
		  public void run() {
			 	initData();
				bindListenerToControlGroup();
		      	 	  for(Preload preload : preloadList){
		      	 		  if((preload.getLoadFinish()==0 || preload.getLoadCurrentByte().intValue()!=preload.getLoadSumByte().intValue()) && (preload.getLoading()==1)){
		      	 			Long playId = preload.getLoadPlayId();
		      	 			preloadContolGroup group = groupMap.get(playId);
			      	 		group.getProgressBarDown().setMax(MAX);
			      	 		if(preload.getLoadSumByte()!=0)
			      	 			group.getProgressBarDown().setProgress((int)(preload.getLoadCurrentByte()*1000L / preload.getLoadSumByte()));
			      	 		    startDowning(preload);
			      	 		    break;
			      	 	  }
		      	  }
		 	  }
	};

	/**
	 * Back closes the spinner, returns RESULT_OK and finishes; Search opens the search action.
	 * Both keys still go on to super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		   if(keyCode == KeyEvent.KEYCODE_BACK) {
			   try{
			   if(mypDialog!=null)
			   mypDialog.dismiss();
			   }catch(Exception ex){
				
			   }
			   Intent intent = new Intent();
			   setResult(RESULT_OK, intent);
			   finish();
	      }
	     if(keyCode == KeyEvent.KEYCODE_SEARCH){
	    	 Intent intent = new Intent("com.privilin.cnrvideo.action.search");
	    	 startActivity(intent);
	     }

	     return super.onKeyDown(keyCode, event);
	}
		
	/**
	 * Only volume, home, back and search reach default dispatch; every other key is consumed by
	 * returning true. If dispatch throws, the key still counts as handled.
	 */
	public boolean  dispatchKeyEvent (KeyEvent event){
			 boolean handled=true;
			 try
			 {
				 if(event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_DOWN||event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_UP||event.getKeyCode()==KeyEvent.KEYCODE_HOME||event.getKeyCode()==KeyEvent.KEYCODE_BACK||event.getKeyCode()==KeyEvent.KEYCODE_SEARCH)
				 {	 
					 //只有这些键交给默认处理，其余按键在此被消费
					 handled=super.dispatchKeyEvent(event);
				 } 
			}catch(Exception ex)
			{
				LogUtil.printStackTrace(ex);
			}catch(Error e)
			{
				LogUtil.printStackTrace(e);
			}
			return handled;
	}
		
	/**
	 * Clears the control button background of each row. It needs preloadList and a groupMap entry
	 * for every record, and onDestroy catches and logs any exception raised here.
	 */
	public void releaseResources (){
      		for (final Preload preload : preloadList) {
      			Long playId = preload.getLoadPlayId();
      			preloadContolGroup group = groupMap.get(playId);
					group.getBtnControl().setBackgroundDrawable(null);
				}
       }
}
