/*
 * Shows the detail page for one news video (cover, length, title, category, upload time and
 * description) with play, download and favourite buttons, the last play record and a list of
 * related videos. onCreate reads the "newsVideo" extra. A Video yields only its id, and the full
 * NewsVideo is then fetched through DataProvider before the page is filled; a NewsVideo fills the
 * page at once. Database and network work runs on thread pools, and results reach the UI thread
 * through mHandler messages or posts. The fields newsVideo, tvVideoId, newsVideoList and favourite
 * are shared between the UI thread and those pool tasks.
 */
package com.privilin.cnrvideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.cnrvideo.adapter.ChannelListAdapter;
import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.dba.CMyHelper;
import com.privilin.cnrvideo.dba.PlayHistoryDeal;
import com.privilin.cnrvideo.dba.PreloadDeal;
import com.privilin.cnrvideo.dba.SQLManager;
import com.privilin.cnrvideo.httputil.StatUtil;
import com.privilin.cnrvideo.httputil.VideoUtil;
import com.privilin.cnrvideo.medium.DataProvider;
import com.privilin.cnrvideo.model.NewsVideo;
import com.privilin.cnrvideo.model.PlayHistory;
import com.privilin.cnrvideo.model.Video;
import com.privilin.cnrvideo.player.MAppPlayer;
import com.privilin.cnrvideo.util.DbThreadPoolWrap;
import com.privilin.cnrvideo.util.JSONToObj;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.SdCard;
import com.privilin.cnrvideo.util.StrUtil;
import com.privilin.cnrvideo.util.ThreadPoolWrap;
import com.privilin.cnrvideo.util.Tools;
import com.privilin.common.imageloader.ImageFetcher;
import com.privilin.common.imageloader.ImageWorker;

import java.io.File;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class NewsDetailActivity extends Activity {
	/**
	 * Message codes for mHandler: NEWS_LIST binds the related list, AFTER_ONCREATE fills the page,
	 * and UPDATA_PLAY_HISTORY shows the play record carried in msg.obj.
	 */
	public static final int NEWS_LIST = 0;
	public static final int AFTER_ONCREATE = 1;
	public static final int UPDATA_PLAY_HISTORY=5;

	/**
	 * Set in onCreate from whichever object the intent carries, and null if the extra is neither
	 * type; the favourite lookup, the favourite insert and the play-history query all key on it.
	 */
	private Long tvVideoId;
	/**
	 * Favourite state as a label: "收藏" means not saved, and it becomes "已收藏" once the database
	 * shows the id or an insert succeeds. The click handler reads it to decide whether to insert.
	 */
	private String favourite="收藏";

	private ImageWorker iWorker;

	private ProgressBar progressBarWaiting;

	private RelativeLayout relativeLayout;
	private NewsVideo newsVideo;
	/**
	 * Assigned on a pool thread by getVideoDetail and read on the UI thread; the item click
	 * handler indexes it by list position.
	 */
	private List<NewsVideo> newsVideoList;
	private ListView listView;

	private ImageButton imgbtnPlayContinue,imgbtnPlay,imgbtnDownload,imgbtnCollection;
	private ImageView imgVideoCover;
	private TextView lblVideoContent;

	private AppactReceiver appactReceiver;
	private Context context;

	private ThreadPoolWrap tpw = ThreadPoolWrap.getThreadPool();
	/**
	 * Backing store for mFormatter; stringForTime clears it before each format and copies the
	 * result out with toString.
	 */
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;



	/**
	 * Maps the integer extra of the registered broadcast to the waiting spinner: 1 shows it, and
	 * 2, 3 and 4 hide it. Any other value, including a missing extra read as -1, hides it and
	 * toasts the code.
	 */
	public class AppactReceiver extends BroadcastReceiver {
		private int ErrorCode = -1;

		@Override
		public void onReceive(Context context, Intent intent) {
			ErrorCode = intent.getIntExtra("Cmv_ErrorCode", -1);
			Log.d("System.out", "错误代码"+ ErrorCode);
			// 显示提交进度等信息
			if (ErrorCode == 1) {
				progressBarWaiting.setVisibility(View.VISIBLE);
			} else if (ErrorCode == 2 || ErrorCode == 4) {
				progressBarWaiting.setVisibility(View.GONE);
			}else if(ErrorCode==3){
				progressBarWaiting.setVisibility(View.GONE);
			} else {
				progressBarWaiting.setVisibility(View.GONE);
				Toast.makeText(context, "错误代码" + ErrorCode,
						Toast.LENGTH_SHORT).show();
			}
			// Every code, the toast case included, is also passed to StatUtil.feelog.
			StatUtil.feelog("", "" + ErrorCode);

		}
	}

	/**
	 * Built during field initialisation on the main thread, so it delivers there; pool tasks go
	 * through it to touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NewsDetailActivity.AFTER_ONCREATE:
				afterOncreate();
				break;
			case NEWS_LIST:
				// The adapter gets the loaded list and the shared ImageWorker, and the section is
				// made visible only once data exists.
				ChannelListAdapter channelAdapter = new ChannelListAdapter(
						newsVideoList, context, iWorker, true);
				listView.setAdapter(channelAdapter);
				relativeLayout.setVisibility(View.VISIBLE);
				break;
			case UPDATA_PLAY_HISTORY:
				// A null obj, meaning no stored record for this id, is ignored here.
				if(msg.obj!=null){
					PlayHistory playHistory=(PlayHistory)msg.obj;
					updataPlayHistory(playHistory);
				}
				break;
			}
		}
	};
	/**
	 * 显示播放记录
	 */
	private void updataPlayHistory(PlayHistory playHistory){
		try{
			if(playHistory!=null){
				
				// oldDuration goes to stringForTime, so it is read as milliseconds: 125000 shows
				// as "已看02:05".
				int oldDuration=playHistory.getOldDuration();
				int isOver=playHistory.getIsover();

				RelativeLayout relaLayPlayedHistory=(RelativeLayout)findViewById(R.id.relaLayPlayedHistory);
				relaLayPlayedHistory.setVisibility(View.VISIBLE);
				TextView lblPlayedTime=(TextView)findViewById(R.id.lblZuixinbofangjilu);
				imgbtnPlayContinue=(ImageButton)findViewById(R.id.imgbtnPlayContinue);
				// isover 1 means finished, so there is nothing to resume and the continue button
				// is hidden.
				if(isOver==1){//已看完
					lblPlayedTime.setText("已看完");
					imgbtnPlayContinue.setVisibility(View.GONE);
				}else{
					lblPlayedTime.setText("最新播放记录："+"已看"+stringForTime(oldDuration));
					// The listener is set again on each record that arrives and resumes with
					// startPlay(true).
					imgbtnPlayContinue.setOnClickListener(new View.OnClickListener() {
						//继续观看点击事件
						@Override
						public void onClick(View v) {
							try{
								startPlay(true);
							}catch(Exception e){
								LogUtil.printStackTrace(e);
							}catch(Error el){
								LogUtil.printStackTrace(el);
							}
						}
					});
				}

				
			}else{
				RelativeLayout relaLayPlayedHistory=(RelativeLayout)findViewById(R.id.relaLayPlayedHistory);
				relaLayPlayedHistory.setVisibility(View.GONE);
			}
		}catch(Exception e){e.printStackTrace();}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The whole setup sits in one try, so any failure skips the remaining steps and leaves the
		// page partly built.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.news_detail_layout);
			context = this;
			// stringForTime depends on these two fields. The play history can arrive before the
			// news detail, so they are made here.
			mFormatBuilder = new StringBuilder();
			// stringForTime needs this formatter before the first time string is built.
			mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

			// Thumbnail loader for related items, sized 255 by 255, handed to the adapter in the
			// NEWS_LIST case.
			iWorker = new ImageFetcher(this, 255, 255);
			progressBarWaiting = (ProgressBar) findViewById(R.id.progressBarWaiting);

			appactReceiver = new AppactReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.cmv.sdk.AppactReceive");
			// Registered after progressBarWaiting is found, because the receiver uses it;
			// onDestroy unregisters it.
			registerReceiver(appactReceiver, filter);
			listView = (ListView) findViewById(R.id.categoryListView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int pos, long id) {
					// A tapped item opens a new instance of this activity with that NewsVideo as
					// the extra, so it takes the NewsVideo branch.
					Intent intent = new Intent(NewsDetailActivity.this,
							NewsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("newsVideo",
							newsVideoList.get(pos));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			Intent thisIntent = getIntent();
			// If the intent has no extras bundle, this throws and the catch below skips the rest
			// of the setup.
			Object obj = thisIntent.getExtras().get("newsVideo");
			// 判断界面访问是从视频列表页还是从新闻列表页
			boolean videoShow = false;
			if (obj != null && obj instanceof Video) {
				videoShow = true;
				tvVideoId = ((Video) obj).getTvVideoId();
			} else if (obj != null && obj instanceof NewsVideo) {
				newsVideo = (NewsVideo) obj;
				tvVideoId = newsVideo.get_videoId();
			}
			// Formats tvVideoId into the Mconst.GET_NEWS_VIDEO template; only the Video branch
			// fetches it.
			String url = String
					.format(Mconst.GET_NEWS_VIDEO, tvVideoId);

			Log.e(NewsDetailActivity.class.toString(), url);
			if (videoShow) { // 从视频列表进入，先按id获取新闻详情
				// A non-blank body is parsed into newsVideo, then the page is filled; a blank body
				// or onNoData leaves the page unfilled.
				DataProvider.getInstance().getData(url,
						new DataProvider.DataListener() {

							@Override
							public void onNoData(int state) {
								System.out.println("news onNoData");
							}

							@Override
							public void onDataReady(DataProvider.DataHolder dataHolder) {
								System.out.println("news onDataReady");
								if (null != dataHolder.mData
										&& !dataHolder.mData.trim()
												.equals("")) {
									try {
										JSONObject obj = new JSONObject(
												dataHolder.mData);
										newsVideo = JSONToObj
												.toNewsVideo(obj);

										// afterOncreate must come first, because initPage finds
										// the views that the NEWS_LIST case later shows.
										afterOncreate();

										getVideoDetail();
									} catch (Exception e) {
										e.printStackTrace();
									}catch(Error er){
										LogUtil.printStackTrace(er);
									}
								}
							}
						}, 0);
			} else {
				afterOncreate();
				getVideoDetail();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the title as the description when none is given, starts the favourite lookup, then
	 * fills the views. It needs newsVideo set; otherwise the catch skips the page.
	 */
	private void afterOncreate() {
		try {
			if (newsVideo.getDes() == null) {
				newsVideo.setDes(newsVideo.get_videoTitle());
			}
			// rIsFavourite only changes the favourite label, not the button.
			ThreadPoolWrap.getThreadPool().executeTask(rIsFavourite);

			initPage();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries the play record on every start, so coming back to this page refreshes the history
	 * row.
	 */
	@Override
	protected void onStart() {
		//获取播放记录
		getDataFromDB();
		super.onStart();		
	}

	/**
	 * 根据videoId获得历史记录
	 */
	private void getDataFromDB(){
		// Reads the record for tvVideoId on the database pool and sends it, possibly null, to
		// mHandler. A failing query sends nothing, and finally releases the helper in both cases.
		Runnable r=new Runnable(){
			@Override
			public void run() {
				PlayHistoryDeal playHistoryDeal = null;
				try{
					playHistoryDeal = new PlayHistoryDeal(NewsDetailActivity.this);
					if(playHistoryDeal!=null){
						PlayHistory playHistoryTemp=playHistoryDeal.getPlayHistory(tvVideoId);
						Message msg=Message.obtain();
						msg.what=UPDATA_PLAY_HISTORY;
						msg.obj=playHistoryTemp;
						mHandler.sendMessage(msg);
					}
				}catch(Exception e){
					
				}finally{
					if(playHistoryDeal!=null)playHistoryDeal.release();
				}

			}			
		};
		DbThreadPoolWrap.getThreadPool().executeTask(r);
	}


	/**
	 * Binds newsVideo's fields to the views and sets the click handlers. It is reached through
	 * afterOncreate once newsVideo is set.
	 */
	private void initPage() {
		relativeLayout = (RelativeLayout) findViewById(R.id.relaLayBtnplay);

		imgVideoCover = (ImageView) findViewById(R.id.imgVideoCover);


		imgVideoCover.setScaleType(ImageView.ScaleType.FIT_XY);
		// The cover URL is kept as the view's tag and read back as the address passed to getImage.
		imgVideoCover.setTag(newsVideo.get_smallPic());
		DataProvider.getInstance().getImage(imgVideoCover.getTag().toString(),
				imgVideoCover, 2);

		TextView lblVideoLength = (TextView) findViewById(R.id.lblVideoLength);
		// Multiplied by 1000 because stringForTime takes milliseconds: 125 shows as "02:05".
		lblVideoLength.setText(stringForTime(newsVideo.get_timeLength() * 1000));
		TextView lblVideoTitle = (TextView) findViewById(R.id.lblVideoTitle);
		lblVideoTitle.setText(newsVideo.get_videoTitle());
		TextView lblMedia = (TextView) findViewById(R.id.lblVideoType);
		lblMedia.setText(newsVideo.get_kindNames());
		TextView lblUpTime = (TextView) findViewById(R.id.lblVideoYear);
		lblUpTime.setText(newsVideo.get_upTime());
		lblVideoContent = (TextView) findViewById(R.id.lblVideoContent);
		lblVideoContent.setText(newsVideo.getDes());
		imgbtnPlay = (ImageButton) findViewById(R.id.imgbtnPlay);
		imgbtnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Play continues only when Tools.installApk returns true. Paid videos go to
				// Tools.startApkService with the OMS ids, and free ones open the player from the
				// start.
				if (Tools.installApk(NewsDetailActivity.this)) {// 检查安装apk
					if (!newsVideo.getIsFree()) {// 收费视频
						Tools.startApkService(NewsDetailActivity.this,
								newsVideo.getOmsNodeId(),
								newsVideo.getOmsContentId());

					} else {
						startPlay(false);//不是续播
					}

				}
			}
		});
		imgbtnDownload = (ImageButton) findViewById(R.id.imgbtnPreload);
		// Only free videos get a download action; for paid ones the button is INVISIBLE, so it
		// keeps its layout space.
		if (newsVideo.getIsFree()) {
			imgbtnDownload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The toast appears before beginPreload runs, so it shows even when nothing
					// gets queued.
					Toast.makeText(context, "已成功加入下载队列", Toast.LENGTH_SHORT)
							.show();
					beginPreload();
				}
			});
		} else {
			imgbtnDownload.setVisibility(View.INVISIBLE);
		}
		// 收藏功能
		imgbtnCollection = (ImageButton) findViewById(R.id.imgbtncollecton);
		imgbtnCollection.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					// Only the unsaved state inserts, and once the label reads "已收藏" a tap just
					// toasts. The insert runs on the pool and posts rAfterCollectListener to the
					// UI thread when it succeeds.
					if(favourite.equals("收藏")){
						Runnable r=new Runnable(){
							@Override
							public void run() {
								String collectDate = StrUtil.getDate();
								// 数据库对象
								SQLManager sqm=new SQLManager(context);
								try{
									sqm.InsertCollect(tvVideoId, collectDate,
											newsVideo.get_videoTitle(),
											newsVideo.get_smallPic(), collectDate,
											newsVideo.get_upTime(), newsVideo.get_mp4Url(),
											newsVideo.get_playNum(), 0L, (newsVideo
													.get_kindName()),
													(newsVideo.getIsFree() ? "0" : "1"),
													"", 0, 0, 0, newsVideo.getDes(),newsVideo.getCategoryId(),newsVideo.get_smallPic());	
									mHandler.post(rAfterCollectListener);
								}catch(Exception e){
									LogUtil.printStackTrace(e);
								}finally{
									// Releases the database manager whether or not the insert
									// threw.
									if(sqm!=null)sqm.release();
								}
							}				
						};
						ThreadPoolWrap.getThreadPool().executeTask(r);
					}else{
						Toast.makeText(context, "已收藏！", Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					LogUtil.printStackTrace(e);
				}catch(Error er){
					LogUtil.printStackTrace(er);
				}
			}
		});
	}
	/**
	 * Runs on the pool from afterOncreate. If a favourites row has this id, it sets the label to
	 * "已收藏", so a later tap toasts instead of inserting.
	 */
	private Runnable rIsFavourite=new Runnable(){
		public void run() {
			CMyHelper helper = new CMyHelper(NewsDetailActivity.this);
			Cursor c = null;
			try {			
				if (favourite.equals("收藏")) {
					SQLiteDatabase db = helper.getWritableDatabase();
					c = db.rawQuery("select * from sohuCollect where id="
							+ String.valueOf(tvVideoId), null);
					if (c.getCount() > 0)
						favourite = "已收藏";	
					c.close();
					helper.close();
				}
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			}finally{
				if(c!=null)c.close();
				if(helper!=null)helper.close();
			}
		}
	};
	/**
	 * Posted to the UI thread after a successful insert: it toasts, marks the label saved and
	 * removes the click listener, so later taps on the button do nothing.
	 */
	private Runnable rAfterCollectListener=new Runnable(){
		public void run() {
			Toast toast = Toast.makeText(context, "收藏成功！", Toast.LENGTH_SHORT);		
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			favourite = "已收藏";			
			imgbtnCollection.setOnClickListener(null);
		}		
	};
	/**
	 * 把视频添加到预加载队列
	 */
	private void beginPreload() {
		// Queues the video for download on the pool. Nothing is inserted when there is no mp4 URL,
		// the id is already queued, or external storage is not mounted.
		tpw.executeTask(new Runnable() {
			@Override
			public void run() {
				PreloadDeal preloadDeal = null;
				try {
					preloadDeal = new PreloadDeal(context);

					String mobileUrl = newsVideo.get_mp4Url();
					long videoId = newsVideo.get_videoId();
					String videoTitle = newsVideo.get_videoTitle();
					int timelen = newsVideo.get_timeLength() * 100;
					int filesize = newsVideo.get_timeLength();

					if (mobileUrl != null && mobileUrl.length() > 0) {
						if (!preloadDeal.hasPreload(videoId)) {
							// 判断是否有内存卡
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								// 读取sd卡的路径
								String localPath = SdCard
										.getTestVideoPath(getApplicationContext())
										+ "/" + videoId;
								String sdcard_ext_videopath = SdCard
										.getTestExVideoPath();
								File file_sdcard_ext_videopath = new File(
										sdcard_ext_videopath);
								// When the external card's video folder exists as a directory, it
								// replaces the app's test video path, and the id becomes the file
								// name in either case.
								if (file_sdcard_ext_videopath.isDirectory()) {
									localPath = sdcard_ext_videopath + "/"
											+ videoId;
								}
								preloadDeal
										.InsertPreLoad(videoId, videoTitle, 0,
												timelen, 0, filesize, mobileUrl,
												localPath, 0, 1);
							}
						}
					}
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} finally {
					try {
						if (preloadDeal != null)
							preloadDeal.release();
					} catch (Exception e) {
					}
				}
			}
		});

	}

	// 调用播放器进行播放
	public void startPlay(boolean playFromHistory) {
		// Opens MAppPlayer with the mp4 URL, title and id. subjectId is fixed at 9, and
		// playFromHistory tells the player whether to resume.
		Intent intent = new Intent();
		intent.setClass(NewsDetailActivity.this, MAppPlayer.class);
		intent.putExtra("url", newsVideo.get_mp4Url());
		intent.putExtra("videoTitle", newsVideo.get_videoTitle());
		intent.putExtra("playerType", 0);
		intent.putExtra("playId", newsVideo.get_videoId());
		intent.putExtra("subjectId", 9L);
		//是否从播放记录续播
		intent.putExtra("playFromHistory", playFromHistory);
		startActivity(intent);

	}

	/**
	 * Takes milliseconds and drops the remainder below a second. For example, 3725000 gives 3725
	 * s, shown as "1:02:05", and 125000 gives "02:05". It reuses the shared builder that onCreate
	 * makes.
	 */
	private String stringForTime(int timeMs) {
		// Integer division drops the milliseconds: 1999 gives 1 second.
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// mFormatter appends to the shared builder, so clearing it keeps earlier output out of the
		// result.
		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : mFormatter.format("%02d:%02d", minutes,
				seconds).toString();
	}

	// 获得视频更多列表,ListView
	private void getVideoDetail() {
		// Fetches related videos for newsVideo's id on the pool. Only a non-empty list sends
		// NEWS_LIST, so with none the section stays hidden.
		Runnable t = new Runnable() {
			@Override
			public void run() {

				try {

					newsVideoList = VideoUtil.getVideo_News(newsVideo.get_videoId());

					if (newsVideoList != null && newsVideoList.size() > 0) {
						mHandler.sendEmptyMessage(NEWS_LIST);
					}

				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} catch (Error er) {
					LogUtil.printStackTrace(er);
				}
			}
		};
		ThreadPoolWrap.getThreadPool().executeTask(t);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the related list only for request code 1 with RESULT_OK, and ignores any other
		// result.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:				
				getVideoDetail();
				break;
			}
			break;
		}

	}

	/**
	 * 启动搜索
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key also opens the search action, and the event still goes on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent intent = new Intent("com.privilin.cnrvideo.action.search");
			startActivity(intent);
		}

		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 设置全局分发事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only volume, home, back and search keys reach normal dispatch. Any other key is reported
		// as handled and is dropped, so no view receives it.
		boolean result = true;
		try {

			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
					|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
					|| event.getKeyCode() == KeyEvent.KEYCODE_HOME
					|| event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
				result = super.dispatchKeyEvent(event);

		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
		return result;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is null if onCreate failed before creating it, and an
		// IllegalArgumentException from unregistering is logged instead of thrown.
		if (appactReceiver != null) {
			try {
				unregisterReceiver(appactReceiver);
			} catch (IllegalArgumentException e) {
				LogUtil.printStackTrace(e);
			}
		}
	}
}
