/*
 * Shows the detail page for one video: cover, title, year, type, actors, a description that can be
 * expanded, and the buttons to play, continue, collect and cache it. onCreate takes the Video from
 * the intent extras, or only its id. qureryDb then runs on a pool thread and fills in whatever is
 * still missing from the local collect or history tables, the collect flag and the last play
 * record. It posts rinit so that initPage builds the views on the UI thread. Every later
 * background task reports back through mHandler, either as a message or as a posted Runnable, so
 * the views are touched only on the main thread. The broadcast receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.privilin.cnrvideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.dba.CMyHelper;
import com.privilin.cnrvideo.dba.PlayHistoryDeal;
import com.privilin.cnrvideo.dba.PreloadDeal;
import com.privilin.cnrvideo.dba.SQLManager;
import com.privilin.cnrvideo.httputil.HttpDataUtil;
import com.privilin.cnrvideo.httputil.StatUtil;
import com.privilin.cnrvideo.httputil.VideoUtil;
import com.privilin.cnrvideo.listener.HttpResponseListener;
import com.privilin.cnrvideo.medium.DataProvider;
import com.privilin.cnrvideo.model.PlayHistory;
import com.privilin.cnrvideo.model.Video;
import com.privilin.cnrvideo.model.VideoDetail;
import com.privilin.cnrvideo.player.MAppPlayer;
import com.privilin.cnrvideo.util.DbThreadPoolWrap;
import com.privilin.cnrvideo.util.DialogTools;
import com.privilin.cnrvideo.util.FormatUtil;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.SdCard;
import com.privilin.cnrvideo.util.StrUtil;
import com.privilin.cnrvideo.util.ThreadPoolWrap;
import com.privilin.cnrvideo.util.Tools;
import com.privilin.cnrvideo.views.BlankScrollView;
import com.privilin.common.imageloader.ImageFetcher;
import com.privilin.common.imageloader.ImageWorker;

import java.io.File;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * 影片信息列表
 */
public class MovieDetailActivity extends WapForbiddenActivity{
	/**
	 * Message codes and the request code shared by mHandler and the activity launches; mHandler
	 * only handles RBIND_MOVIE_LIST and UPDATA_PLAY_HISTORY.
	 */
	private static final int FILM_LIST = 0;
	private static final int RBIND_MOVIE_LIST = 1;
	private static final int PRELOAD_REQUEST_CODE = 2;
	private static final int UPDATA_PLAY_HISTORY = 5;
	/**
	 * True while the full description is shown, false while the shortened one is shown; the expand
	 * button flips it.
	 */
	private boolean zhankai = false;
	/**
	 * Shortened description (first 36 characters plus an ellipsis); it is only filled when the
	 * description is longer than 63 characters.
	 */
	private String newStrDes = "";
	private String strDes;
	/**
	 * Holds either "收藏" (not collected yet) or "已收藏" (collected); qureryDb, the collect button and
	 * rAfterCollectListener compare against these exact strings.
	 */
	private String favourite = "收藏";
	/**
	 * Watched position from the last play record, passed to stringForTime, which treats it as
	 * milliseconds.
	 */
	private int oldDuration;
	private String from = "";
	private int lastPlayJi;
	private Video video;
	/**
	 * Id used in every local table query and network request; it falls back to the int extra
	 * "tvVideoId" (default 0) when no Video arrives.
	 */
	private Long tvVideoId;
	/**
	 * Episode count and total from the Video; updataPlayHistory treats a record as finished only
	 * when isover is 1 and these two are equal.
	 */
	private int vCount;
	private int total;
	private PlayHistory playHistory;
	private List<Video> filmVideoList;
	private List<VideoDetail> videoDetailList;
	/**
	 * Buffer and formatter reused by stringForTime, which clears the buffer before each call
	 * because a Formatter appends to it.
	 */
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private ImageWorker iWorker;

	// 定义按钮
	private ImageButton imgbtnPlay;
	private ImageButton imgbtnPlayContinue;
	private ImageButton imgbtnDownload;
	private ImageButton imgbtnCollection;
	private ImageButton imgZhankai;
	private TextView lblVideoContent;
	private ImageView imgVideoCover;// 封面
	// 定义上下文
	private Context context;
	private BlankScrollView blankScrollView;
	/**
	 * General task pool used for the network fetches and for preloading; the database reads use
	 * DbThreadPoolWrap instead.
	 */
	private ThreadPoolWrap tp = ThreadPoolWrap.getThreadPool();

	/**
	 * dialog holds the "getting video info" spinner used during preloading; dialog2 holds the last
	 * message box. Both are kept so that onDestroy can dismiss them.
	 */
	private Dialog dialog;
	private Dialog dialog2;
	
	/**
	 * Screen size in pixels, used by bindMovieDataList to scale the episode buttons from a 480x800
	 * reference layout.
	 */
	private int screenwidth;
	private int screenheight;
	private ProgressBar progressBarWaiting;
	private AppactReceiver appactReceiver;
	/**
	 * Receives the "com.cmv.sdk.AppactReceive" broadcast and drives the waiting spinner from its
	 * "Cmv_ErrorCode" extra. Code 1 shows the spinner; codes 2, 3 and 4 hide it; any other code,
	 * including the default -1, hides it and toasts the number. Every code is reported through
	 * StatUtil.feelog.
	 */
	public class AppactReceiver extends BroadcastReceiver {
		private int ErrorCode= -1;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			ErrorCode = intent.getIntExtra("Cmv_ErrorCode", -1);
			Log.d("System.out", "错误代码" + ErrorCode);
			if(ErrorCode==1){
				progressBarWaiting.setVisibility(View.VISIBLE);
			}else if(ErrorCode==2 || ErrorCode==4){
				progressBarWaiting.setVisibility(View.GONE);
			}else if(ErrorCode==3){
				progressBarWaiting.setVisibility(View.GONE);
			}else{
				progressBarWaiting.setVisibility(View.GONE);
				Toast.makeText(context, "错误代码" + ErrorCode, Toast.LENGTH_SHORT).show();
			}
			StatUtil.feelog("",String.valueOf(ErrorCode));
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.movie_detail_layout);
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();

			// 滚动窗口
			blankScrollView = (BlankScrollView) findViewById(R.id.scrollView_videoDetail);
			blankScrollView
					.setOnAnimationOver(new BlankScrollView.OnAnimationOver() {
						@Override
						public void onAnimationOver() {

						}
					});
					
			//播放等待条
			progressBarWaiting=(ProgressBar)findViewById(R.id.progressBarWaiting);
			
			appactReceiver = new AppactReceiver();   
			IntentFilter filter=new IntentFilter();   
			filter.addAction("com.cmv.sdk.AppactReceive");   
			registerReceiver(appactReceiver,filter);
			
			screenwidth = display.getWidth();// 获取屏幕分辨率宽度
			screenheight = display.getHeight();
			context = this;
			iWorker = new ImageFetcher(this,255,255);
			// 获取参数
			Intent intent = getIntent();
			// When the Video object is present, its id, vcount and total are taken from it; when
			// it is absent, video stays null, and qureryDb uses that to load from the database.
			Object obj = intent.getExtras().get("video");
			if (obj != null) {
				video = (Video) obj;
				tvVideoId = video.getTvVideoId();
				vCount = video.getVcount();
				total = video.getTotal();
			}
			if(tvVideoId==null){
				tvVideoId = (long)intent.getIntExtra("tvVideoId", 0);
			}
			from = intent.getStringExtra("from");
			mFormatBuilder = new StringBuilder();
			mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

			// Must run after tvVideoId and from are set, because the background task reads both
			// fields.
			qureryDb();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onRestart()
	{
		getDataFromDB();
		super.onRestart();
	}
	
	/**
	 * 查询播放历史和是否被收藏
	 */
	private void qureryDb() {
		Runnable t = new Runnable() {
			public void run() {
				CMyHelper dbHelper = new CMyHelper(getApplicationContext());
				Cursor cursor = null;
				PlayHistoryDeal playHistoryDeal =null;
				try {
					SQLiteDatabase db;
					// Only a video that did not arrive through the intent is rebuilt from a local
					// row; "collect" reads sohuCollect, "history" reads sohuHistory, and any other
					// value reads neither table.
					if(video==null){
						db = dbHelper.getWritableDatabase();
						// A row found in the collect table also marks the video as collected, so
						// the later collect-table check is skipped.
						if (from != null && from.trim().equals("collect")) {
							cursor = db.rawQuery("select * from sohuCollect where id="+String.valueOf(tvVideoId), null);
							int idIndex = cursor
									.getColumnIndexOrThrow("id");
							int titleIndex = cursor.getColumnIndex("title");
							if (cursor.moveToFirst()) {
								video = new Video();
								video.setTvVideoId((long) cursor
										.getInt(idIndex));
								video.setSubjectTitle(cursor.getString(titleIndex));
								video.setTotal(cursor.getInt(cursor
										.getColumnIndex("total")));
								video.setVcount(cursor.getInt(cursor
										.getColumnIndex("vcount")));
								video.setTvYear(cursor.getInt(cursor
										.getColumnIndex("tvYear")));
								video.setTypeName(cursor.getString(cursor
										.getColumnIndex("typeName")));
								video.setMainActor(cursor.getString(cursor
										.getColumnIndex("mainActor")));
								video.setDes(cursor.getString(cursor
										.getColumnIndex("des")));
								video.setSmallPic(cursor.getString(cursor
										.getColumnIndex("smallPic")));
								video.setCategoryId(cursor.getLong(cursor
										.getColumnIndex("videoType")));
								video.setVerBigPic(cursor.getString(cursor
										.getColumnIndex("pic")));
								// The collect row keeps the subject id in its mp4Url column. That
								// id is then used to fetch a current Video from the server, which
								// replaces the local copy when the fetch returns non-null.
								video.setSubjectId(cursor.getString(cursor
										.getColumnIndex("mp4Url")));
								favourite = "已收藏";
								Video newvideo = HttpDataUtil.getVideoBySubjectId(video.getSubjectId());
								if(newvideo!=null){
									video = newvideo;
								}
							}
							cursor.close();
						} else if (from != null && from.trim().equals("history")) {
							cursor = db.rawQuery("select * from sohuHistory where id="+String.valueOf(tvVideoId), null);
							int idIndex = cursor
									.getColumnIndexOrThrow("id");
							int titleIndex = cursor.getColumnIndex("title");
							if (cursor.moveToFirst()) {
								video = new Video();
								video.setTvVideoId((long) cursor
										.getInt(idIndex));
								video.setSubjectTitle(cursor.getString(titleIndex));
								video.setTotal(cursor.getInt(cursor
										.getColumnIndex("total")));
								video.setVcount(cursor.getInt(cursor
										.getColumnIndex("vcount")));
								video.setTvYear(cursor.getInt(cursor
										.getColumnIndex("tvYear")));
								video.setTypeName(cursor.getString(cursor
										.getColumnIndex("typeName")));
								video.setMainActor(cursor.getString(cursor
										.getColumnIndex("mainActor")));
								video.setDes(cursor.getString(cursor
										.getColumnIndex("des")));
								video.setSmallPic(cursor.getString(cursor
										.getColumnIndex("smallPic")));
								video.setCategoryId(cursor.getLong(cursor
										.getColumnIndex("videoType")));
								video.setVerBigPic(cursor.getString(cursor
										.getColumnIndex("pic")));
							}
							cursor.close();
						}
						dbHelper.close();
					}
					// Runs only while the video is not yet known as collected. It sets favourite
					// when any sohuCollect row has this id, and it also loads the last play
					// record. For the collect path that record is loaded later by getDataFromDB
					// instead.
					if (favourite.equals("收藏")) {
						db = dbHelper.getWritableDatabase();
						cursor = db.rawQuery("select * from sohuCollect where id="+String.valueOf(tvVideoId), null);
						if (cursor.getCount() > 0) {
							favourite = "已收藏";
						}
						cursor.close();
						dbHelper.close();
						playHistoryDeal = new PlayHistoryDeal(getApplicationContext());
						playHistory = playHistoryDeal.getLastPlayHistory(tvVideoId);
					}
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} finally {
					if (cursor != null) {
						try {
							cursor.close();
						} catch (Exception e2) {

						}
					}
					if (dbHelper != null) {
						try {
							dbHelper.close();
						} catch (Exception e2) {

						}
					}
					if(playHistoryDeal!=null){
						playHistoryDeal.release();
					}
				}
				// Runs after the finally block, so the page is built even when a query failed;
				// initPage reads video first, so a still-null video ends in rinit's catch.
				mHandler.post(rinit);
			}
		};
		// The collect path includes a network request (getVideoBySubjectId), so it runs on the
		// general pool; every other path only touches the database and runs on the database pool.
		if (from != null && from.trim().equals("collect")) {
			ThreadPoolWrap.getThreadPool().executeTask(t);
		} else {
			DbThreadPoolWrap.getThreadPool().executeTask(t);		
		}
	}

	/**
	 * Fills the views from video on the UI thread. When the video is IP-limited it shows only the
	 * limit notice. Otherwise it loads the play history and wires up the collect, cache and play
	 * buttons. Movies with more than one part also start fetching the part list.
	 */
	private void initPage() {
		vCount = video.getVcount();
		total = video.getTotal();
		// 封面
		imgVideoCover = (ImageView) findViewById(R.id.imgVideoCover);
		imgVideoCover.setScaleType(ImageView.ScaleType.FIT_XY);
		if (video.getHorBigPic() != null
				&& video.getHorBigPic().trim() != ""
				&& video.getHorBigPic().trim().length() > 0) {
			imgVideoCover.setTag(video.getHorBigPic());
  		} else {
  			imgVideoCover.setTag(video.getHorBigPic());
		}
		DataProvider.getInstance().getImage((String) imgVideoCover.getTag(),
				imgVideoCover, 1);
		// 时长
		TextView lblVideoLength = (TextView) findViewById(R.id.lblVideoLength);
		// 片名
		TextView lblVideoTitle = (TextView) findViewById(R.id.lblVideoTitle);
		lblVideoTitle.setText(video.getSubjectTitle());
		// 年份
		TextView lblVideoYear = (TextView) findViewById(R.id.lblVideoYear);
		lblVideoYear.setText(video.getTvYear() + "年");
		// 类型
		TextView lblVideoType = (TextView) findViewById(R.id.lblVideoType);
		lblVideoType.setText(video.getTypeNames());
		// 演员
		TextView lblVideoActor = (TextView) findViewById(R.id.lblVideoActor);
		if (video.getMainActor() != null
				&& video.getMainActor().trim().length() > 0){
			lblVideoActor.setText(  video.getMainActor());
		}else{
			lblVideoActor.setText("暂无主演信息");
		}
		imgZhankai = (ImageButton) findViewById(R.id.imgZhankai);
		lblVideoContent = (TextView) findViewById(R.id.lblVideoContent);
		lblVideoContent.setLineSpacing(0, 1.5f);
		// A missing description shows as empty text.
		strDes = video.getDes() == null ? "" : video.getDes();
		Log.e(MovieDetailActivity.class.toString(), strDes.toString());
		// Descriptions longer than 63 characters start shortened; for example, a 100-character
		// text shows its first 36 characters plus "..." and gets an expand or collapse toggle.
		// Shorter texts are shown whole and the toggle is hidden.
		if (strDes.length() > 63) {
			newStrDes = strDes.substring(0, 36) + "...";
			lblVideoContent.setText(newStrDes);
			imgZhankai.setVisibility(View.VISIBLE);
			imgZhankai.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						if (zhankai == false) {
							lblVideoContent.setText(strDes);
							imgZhankai
									.setBackgroundResource(R.drawable.btn_shouqi);
							zhankai = true;
						} else {
							lblVideoContent.setText(newStrDes);
							imgZhankai
									.setBackgroundResource(R.drawable.btn_detail);
							zhankai = false;
						}

					} catch (Exception e) {
						LogUtil.printStackTrace(e);
					} catch (Error e) {
						LogUtil.printStackTrace(e);
					}
				}
			});
		} else {
			lblVideoContent.setText(strDes);
			imgZhankai.setVisibility(View.GONE);
		}
		
		// IP limiting applies only when Mconst.nativeIp is not 1 and the video carries vIP_LIMIT
		// 1. In that case none of the buttons below get listeners.
		if (Mconst.nativeIp != 1 && video != null && video.getvIP_LIMIT() == 1) {
			findViewById(R.id.relaLayPlayedHistory).setVisibility(View.GONE);
			findViewById(R.id.iplimit).setVisibility(View.VISIBLE);
		} else {
			getDataFromDB();
		
			// 收藏
			imgbtnCollection = (ImageButton) findViewById(R.id.imgbtncollecton);
			// 点击“收藏”按钮的监听处理：“收藏”收藏到本地库，“已收藏”则无处理
			imgbtnCollection.setOnClickListener(new View.OnClickListener() {
				// Inserts the video into the local collect table on a pool thread, but only while
				// favourite is still "收藏". The category id is converted to int for the insert.
				public void onClick(View v) {
					Runnable r = new Runnable() {
						public void run() {
							String collectDate = StrUtil.getDate();
							SQLManager sqm = new SQLManager(context);
							try {
								sqm.InsertCollect(tvVideoId, collectDate, video.getSubjectTitle(),
										video.getVerBigPic(), collectDate,
										video.getUpTime(), video.getSubjectId(), 0, (long) video.getCommentNum().intValue(), video
												.getTypeName(), video
												.getDirector(), video
												.getMainActor(),
										video.getTvYear(), video
												.getVcount(),
										video.getTotal(), video
												.getDes(), Integer
												.parseInt(video.getCategoryId()
														.toString()), video
												.getVerBigPic());
								// Posted only after a successful insert; a failed insert just
								// prints the exception and leaves the button active.
								mHandler.post(rAfterCollectListener);
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								if(sqm!=null){
									sqm.release();
								}
							}
						}
					};
					if (favourite.equals("收藏")) {
						ThreadPoolWrap.getThreadPool().executeTask(r);
					}
				}
			});

			// 播放
			imgbtnPlay = (ImageButton) findViewById(R.id.imgbtnPlay);
			// 下载
			imgbtnDownload = ((ImageButton) findViewById(R.id.imgbtnPreload));
			
			// The cache button is hidden for videos that are not free; only free videos can be
			// cached to storage.
			if (video!=null && !video.getIsFree()) {// 非免费视频不显示缓存按钮
				imgbtnDownload.setVisibility(View.GONE);
			} else {
				// 点击“缓存”后的监听事件：缓存到SD卡
				imgbtnDownload.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// For several parts the user picks one from a list, and position which
						// maps to part which + 1; picking the third entry calls beginPreload(3). A
						// single part is cached directly, and a count of 0 does nothing.
						if (video.getVcount().intValue() > 1) {
							String[] items = null;
							// Non-movie categories list "第n集" for n from 1 to vcount. Movies list
							// the titles from videoDetailList, which another task fills; until it
							// arrives, items stays null.
							if (video.getCategoryId().longValue() != Mconst.CATEGORY_MOVIE) {
								int vcount = video.getVcount();
								items = new String[vcount];
								for (int i = 0; i < items.length; i++) {
									items[i] = "第" + (i + 1) + "集";
								}
							} else {
								if (videoDetailList != null
										&& videoDetailList.size() > 0) {
									items = new String[videoDetailList.size()];
									for (int i = 0; i < videoDetailList.size(); i++) {
										items[i] = videoDetailList.get(i)
												.getVideoTitle();
									}
								}
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MovieDetailActivity.this);
							builder.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											beginPreload(which + 1);
											dialog.dismiss();
										}
	
									});
							builder.setTitle("请选择缓存剧集");
							builder.show();
						} else if (video.getVcount().intValue() == 1) {
							beginPreload(1);
						}
					}
				});
			}
			// 点击“播放”后的监听事件
			imgbtnPlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Play proceeds only when Tools.installApk returns true. Non-free videos are
					// handed to the external service by their OMS node and content ids, while free
					// ones open the player at part 1 without resuming.
					if(Tools.installApk(MovieDetailActivity.this)){
						if(!video.getIsFree()){
							Tools.startApkService(MovieDetailActivity.this, video.getOmsNodeId(), video.getOmsContentId());
						}else{
							startPlay(1,1,false);
						}
					}
				}
			});
			// 电影类不显示集数，多于1集时获取分集列表
			TextView lblVideoJi = (TextView) findViewById(R.id.lblVideoJi);
			// Movies hide the episode label and show their length instead. Up to the first 10 part
			// details are requested only when vcount is above 1, and the list is bound only when
			// more than one detail comes back.
			if (video.getCategoryId().longValue() == Mconst.CATEGORY_MOVIE) {
				lblVideoJi.setVisibility(View.GONE);
				if (video.getTimeLength() != null) {
					lblVideoLength.setText(FormatUtil.secondToString(video
							.getTimeLength()));
				}
				if (video.getVcount().intValue() > 1) {
					Runnable rgetFileVideoDetails = new Runnable() {
						public void run() {
							videoDetailList = VideoUtil.getVideoDetails(
									video.getSubjectId(), 1, 10, "phone");
							if (videoDetailList != null
									&& videoDetailList.size() > 1) {
								mHandler.sendEmptyMessage(RBIND_MOVIE_LIST);
							}
						}
					};
					tp.executeTask(rgetFileVideoDetails);
				}
			}
		}

	}
	/**
	 * 初始化集数列表
	 * 
	 * */
	private void bindMovieDataList() {
		if (videoDetailList == null || videoDetailList.size() < 1) {
			return;
		}
		String[] sectionNames = { "上", "中", "下" };

		// 放集的"Row"布局界面
		LinearLayout linearLayRow = null;
		LinearLayout linearLayJi = (LinearLayout) findViewById(R.id.linearLay);
		for (int i = 0; i < videoDetailList.size(); i++) {
			if (i % 3 == 0) {
				linearLayRow = new LinearLayout(this);
				linearLayRow.setPadding(0, 10, 0, 10);
				linearLayJi.setVisibility(View.VISIBLE);
				linearLayJi.addView(linearLayRow);
			} else {
				ImageView imgBlank = new ImageView(this);
				imgBlank.setBackgroundResource(R.drawable.transparent);
				linearLayRow.addView(imgBlank);
				LinearLayout.LayoutParams imgBlanklp = (LinearLayout.LayoutParams) imgBlank
						.getLayoutParams();
				// Sizes scale from a 480x800 reference, so three 142-wide buttons plus two 7-wide
				// spacers fill 440 of 480 units; on a 720-pixel-wide screen a button is 213 px and
				// a spacer 10 px (720*7/480 = 10.5, truncated).
				imgBlanklp.width = screenwidth * 7 / 480;
				imgBlanklp.height = screenheight * 40 / 800;
				imgBlank.setLayoutParams(imgBlanklp);
			}

			// 线程，取得集数的详情列表。
			Runnable rgetFileVideoDetails = new Runnable() {
				public void run() {
					filmVideoList = VideoUtil.getVideo_film(video
							.getTvVideoId());
					if (filmVideoList != null && filmVideoList.size() > 0) {
						mHandler.sendEmptyMessage(FILM_LIST);
					}
				}
			};
			tp.executeTask(rgetFileVideoDetails);
			// A final copy of i is needed for the click listener to capture; part j + 1 is played,
			// so the first button plays part 1.
			final int j = i;
			// 集数“上”“中”“下”
			TextView lblJi = new TextView(this);
			lblJi.setTextColor(Color.GRAY);
			lblJi.setTextSize(18);
			lblJi.setGravity(Gravity.CENTER);// 水平和居中垂直
			lblJi.setText(i < sectionNames.length ? sectionNames[i] : "第" + (i + 1) + "集");
			lblJi.setBackgroundResource(R.drawable.lblji_bg);

			lblJi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startPlay(1,j+1,false);
				}
			});
			linearLayRow.addView(lblJi);
			LinearLayout.LayoutParams lblJilp = (LinearLayout.LayoutParams) lblJi
					.getLayoutParams();
			lblJilp.width = screenwidth * 142 / 480;
			lblJilp.height = screenheight * 50 / 800;
			lblJi.setLayoutParams(lblJilp);

		}
	}

	private void getDataFromDB() {
		// Loads the last play record for tvVideoId on the database pool and sends it as
		// UPDATA_PLAY_HISTORY. A null record is still sent, but the handler ignores it, so the
		// panel keeps its current state.
		Runnable r = new Runnable() {
			public void run() {
				PlayHistoryDeal playHistoryDeal = null;
				try {
					playHistoryDeal = new PlayHistoryDeal(getApplicationContext());
					if(playHistoryDeal!=null){
						PlayHistory playHistoryTemp = playHistoryDeal.getLastPlayHistory(tvVideoId);
						Message msg = Message.obtain();
						msg.what = UPDATA_PLAY_HISTORY;
						msg.obj = playHistoryTemp;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(playHistoryDeal!=null){
						playHistoryDeal.release();
					}
				}
			}
		};
		DbThreadPoolWrap.getThreadPool().executeTask(r);
	}

	/**
	 * Shows the last-play panel from playHistory. A finished record (isover 1 with vCount equal to
	 * total) shows "已看完" and hides the continue button. Otherwise it shows the part (hidden for
	 * single-part videos) and the watched time, and wires continue to resume that part. Without a
	 * record the panel is hidden.
	 */
	private void updataPlayHistory() {
		try {
			if (playHistory != null) {
				lastPlayJi = playHistory.getPlayOrder();
				oldDuration = playHistory.getOldDuration();
				int isOver = playHistory.getIsover();
				((RelativeLayout) findViewById(R.id.relaLayPlayedHistory))
						.setVisibility(View.VISIBLE);
				imgbtnPlayContinue = (ImageButton) findViewById(R.id.imgbtnPlayContinue);
				if (isOver == 1 && vCount == total) {
					((TextView) findViewById(R.id.lblZuixinbofangjilu))
							.setText("已看完");
					imgbtnPlayContinue.setVisibility(View.GONE);
				} else {
					TextView lblPlayedJi = (TextView) findViewById(R.id.lblPlayedJi);
					if (video.getVcount().intValue() == 1) {
						lblPlayedJi.setVisibility(View.GONE);
					} else {
						lblPlayedJi.setText("第" + lastPlayJi + "集");
					}
					TextView lblPlayedTime = (TextView) findViewById(R.id.lblPlayedTime);
					lblPlayedTime.setText("已看" + stringForTime(oldDuration));
					imgbtnPlayContinue.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								startPlay(1,lastPlayJi,true);
							} catch (Exception e) {
								LogUtil.printStackTrace(e);
							} catch (Error e) {
								LogUtil.printStackTrace(e);
							}
						}
					});
				}
			} else {
				((RelativeLayout) findViewById(R.id.relaLayPlayedHistory))
						.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so it is bound to
	 * the main looper; every message and posted Runnable here runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RBIND_MOVIE_LIST:
				bindMovieDataList();
				break;
			case UPDATA_PLAY_HISTORY:
				if (msg.obj != null) {
					playHistory = (PlayHistory) msg.obj;
					updataPlayHistory();
				}
				break;
			}
		}
	};
	/**
	 * Posted by qureryDb; it catches anything initPage throws, so a failed build leaves the page
	 * partly filled instead of stopping the app.
	 */
	private Runnable rinit = new Runnable() {
		public void run() {
			try {
				initPage();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Queues part ji for caching on a pool thread and reports the outcome as a message box or by
	 * starting the hidden preload screen. A missing mobile URL, an entry already queued, or
	 * storage that is not mounted each get their own message. Any exception, including a null
	 * detail, is reported as a network failure.
	 */
	private void beginPreload(final int ji) {
		tp.executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					// Show and dismiss are both posted to the same handler, so the spinner is
					// always shown before the dismiss posted in finally removes it.
					mHandler.post(ralertmypDialog);
					PreloadDeal preloadDeal = null;
					try {
						preloadDeal = new PreloadDeal(context);
						VideoDetail vd = HttpDataUtil.getVideoDetail(String.valueOf(tvVideoId), ji, "phone");
						Long playId = vd.getPlayId();
						String mobileUrl = vd.getMobileUrl();
						if (mobileUrl != null && mobileUrl.length() > 0) {
							if (!preloadDeal.hasPreload(playId)) {
								long fileSize = vd.getFileSize();
								long timeLength = vd.getTimeLength();
								// The cast binds before the multiplication, so the length in
								// seconds becomes milliseconds: 5400 seconds gives 5,400,000.
								int sumDuration = (int) timeLength * 1000;
								String contentTitle = video.getSubjectTitle() + " " + vd.getVideoTitle();
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									// 设置缓存文件存放路径
									String localPath = SdCard.getTestVideoPath(getApplicationContext())	+ "/"	+ playId.toString();
									String exVideoPath = SdCard.getTestExVideoPath();
									if (new File(exVideoPath).isDirectory()) {
										localPath = exVideoPath + "/" + playId.toString();
									}
									preloadDeal.InsertPreLoad(playId, contentTitle,
											0, sumDuration, 0,
											(int) fileSize, mobileUrl, localPath, 0,
											1);
									mHandler.post(rPreloadAddSuccess);
								} else {
									mHandler.post(rPreloadNoCard);	
								}
							} else {
								mHandler.post(rPreloadAddHasOne);
							}
						} else {
							mHandler.post(rPreloadNoVideo);
						}

					} catch (Exception e) {
						mHandler.post(rPreloadAddNetfail);
						e.printStackTrace();
					}finally{
						try{
							mHandler.post(rDismissmypDialog);
							if(preloadDeal!=null){
								preloadDeal.release();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private Runnable rPreloadAddSuccess = new Runnable() {
		public void run() {
			// When no loader is running yet, the hidden preload screen is started, presumably to
			// begin downloading; otherwise only a confirmation is shown.
			if (PreloadActivity.loader == null) {
				startNoDisplayPreloadActivty();
			} else {
				alertDialog("成功加入缓存队列！");
			}
		}
	};

	/**
	 * Runs after a successful insert; it marks the video as collected and removes the click
	 * listener, so further taps cannot insert it again.
	 */
	private Runnable rAfterCollectListener = new Runnable() {
		public void run() {
				// 通过Toast弹出提示
			Toast toast = Toast.makeText(context, "收藏成功！",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			favourite = "已收藏";
			imgbtnCollection.setClickable(false);
			imgbtnCollection.setOnClickListener(null);
		}
	};

	private Runnable rPreloadAddHasOne = new Runnable() {
		public void run() {
			alertDialog("缓存队列已存在该剧集！");
		}
	};
	private Runnable rPreloadAddNetfail = new Runnable() {
		public void run() {
			alertDialog("网络异常，请重试！");
		}
	};
	private Runnable rPreloadNoVideo = new Runnable() {
		public void run() {
			alertDialog("对不起，该视频手机版正在准备中，请过段时间再来观看！");
		}
	};
	private Runnable rPreloadNoCard = new Runnable() {
		public void run() {
			alertDialog("存储卡不可用！");
		}
	};

	/**
	 * Builds a cancelable spinner and stores it in dialog, first dismissing any spinner already
	 * stored so that only one is tracked at a time.
	 */
	private Runnable ralertmypDialog = new Runnable() {
		@Override
		public void run() {
			try {
				ProgressDialog mypDialog = new ProgressDialog(
						MovieDetailActivity.this);
				mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mypDialog.setTitle("请稍候");
				mypDialog.setMessage("正在获取视频信息");
				mypDialog.setIcon(R.drawable.icon);
				mypDialog.setCancelable(true);
				try {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog = mypDialog;
				DialogTools.safeShowDialog(dialog);
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			}catch(Error e){
				LogUtil.printStackTrace(e);
			}
		}
	};
	/**
	 * Clears dialog after dismissing it, so onDestroy and the next spinner do not act on a stale
	 * reference.
	 */
	private Runnable rDismissmypDialog = new Runnable() {
		@Override
		public void run() {
			try {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			}catch(Error e){
				LogUtil.printStackTrace(e);
			}
		}
	};

	private void startNoDisplayPreloadActivty() {
		Intent intent = new Intent("com.privilin.cnrvideo.action.nodisplaypreload");
		startActivityForResult(intent, PRELOAD_REQUEST_CODE);
	}

	/**
	 * Each call replaces dialog2 with the new box, so onDestroy can only dismiss the most recent
	 * one.
	 */
	private void alertDialog(String msg) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dialog2 = builder.create();
			DialogTools.safeShowDialog(dialog2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the built-in player for free videos with the id, the subject id (as a long, only when
	 * present), the part count, part ji and the resume flag. Non-free videos go to the external
	 * service instead. playType is not read, and a subject id that is not numeric ends in the
	 * catch.
	 */
	public void startPlay(int playType,final int ji,final boolean playFromHistory) {
		try {
			if(Tools.installApk(this)){
				if(!video.getIsFree()){
					Tools.startApkService(MovieDetailActivity.this, video.getOmsNodeId(), video.getOmsContentId());
				}else{
					Intent intent = new Intent();
					intent.setClass(this, MAppPlayer.class);
					intent.putExtra("tvVideoId", video.getTvVideoId());
					if(video.getSubjectId()!=null)
					intent.putExtra("subjectId", Long.parseLong(video.getSubjectId()));
					intent.putExtra("iparts", video.getVcount());
					intent.putExtra("ji", ji);
					intent.putExtra("playFromHistory", playFromHistory);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds and drops the hour field when it is
	 * zero; 3,725,000 ms gives "1:02:05" and 125,000 ms gives "02:05".
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : mFormatter.format("%02d:%02d", minutes,
				seconds).toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key opens the search screen, and the event is still passed to the default
		// handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent intent = new Intent("com.privilin.cnrvideo.action.search");
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
		}
		try {
			if (dialog2 != null) {
				dialog2.dismiss();
				dialog2 = null;
			}
		} catch (Exception e) {
		}
		if (appactReceiver != null) {
			unregisterReceiver(appactReceiver);
		}
		super.onDestroy();
	}
	/**
	 * Maps a non-empty state to message code 2 with the state as its payload, and anything else to
	 * code 3.
	 */
	HttpResponseListener mHttpResponseListener = new HttpResponseListener(){

		@Override
		public void onResult(Object data, Object state) {
			Message msg = Message.obtain();
			if (state != null && !state.equals("")) {
				msg.obj = state;
				msg.what = 2;
			} else {
				msg.what = 3;
			}
		}
		
	};
}
