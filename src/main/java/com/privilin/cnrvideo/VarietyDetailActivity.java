/*
 * Shows the detail page for one video: its cover, text, play history, collect and cache buttons,
 * and, for the variety category, a pull-up episode list fetched page by page. onCreate takes the
 * Video from the intent, or, when absent, qureryDb rebuilds it from the collection or history
 * table on a pool thread. Then qureryDb posts rinit, and rinit runs initPage on the main thread.
 * Work on pool threads returns to the main thread only through mHandler, either as posted
 * Runnables or as RBIND_VARIETY_LIST and UPDATA_PLAY_HISTORY messages. The dialog fields track
 * open dialogs so onDestroy can dismiss them, and AppactReceiver shows or hides a waiting spinner
 * based on broadcast error codes.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.cnrvideo.adapter.VarietyDetailListAdapter;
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
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class VarietyDetailActivity extends WapForbiddenActivity {

	/**
	 * Spinner shown or hidden only by AppactReceiver, according to the error code in each
	 * broadcast.
	 */
	private ProgressBar progressBarWaiting;

	private BlankScrollView blankScrollView;
	/**
	 * Message code that makes mHandler rebuild the episode list from videoDetailList on the main
	 * thread.
	 */
	private static final int RBIND_VARIETY_LIST = 7;
	private TextView pullUpTextView;
	/**
	 * Page 1 is fetched in initPage, and each pull-up increments this before requesting the next
	 * page.
	 */
	private int pageIndex = 1;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it stays null if onCreate fails before
	 * registration, and onDestroy checks for that.
	 */
	private AppactReceiver appactReceiver;
	private int screenwidth;
	private int screenheight;
	private Context context;
	private ImageWorker iWorker;
	/**
	 * Model behind the whole page. It is null until it comes from the intent extra or from
	 * qureryDb, and initPage assumes it is set.
	 */
	private Video video;
	/**
	 * Key for every database lookup (collection, history, play history) and for the preload detail
	 * request. It falls back to the int extra, or 0 when that extra is missing.
	 */
	private Long tvVideoId;
	/**
	 * Grows as pages arrive: initPage sets it to page 1, and each pull-up appends the next page.
	 * bindVarietyDataList rebuilds the list from the full contents each time.
	 */
	private List<VideoDetail> videoDetailList;
	private List<Video> filmVideoList;
	/**
	 * Current progress dialog. ralertmypDialog replaces it and rDismissmypDialog clears it.
	 */
	private Dialog dialog;
	/**
	 * Most recent alert built by alertDialog. Only this last one is dismissed in onDestroy.
	 */
	private Dialog dialog2;
	private TextView lblVideoContent;
	private ImageButton imgZhankai;
	/**
	 * True while the full description is shown and false while the shortened form is shown.
	 */
	private boolean zhankai = false;
	private ImageView imgVideoCover;
	private String strDes;
	private String newStrDes = "";
	/**
	 * Holds one of two labels: the default "收藏" means not yet collected, and "已收藏" means the video
	 * is in the collection table. The collect button only acts while it holds the default.
	 */
	private String favourite = "收藏";
	private ListView listView;
	/**
	 * "collect" or "history" selects which table qureryDb reads when no Video came in the intent;
	 * any other value, or null, skips both.
	 */
	private String from = "";
	/** The m builder. */
	private StringBuilder mFormatBuilder;

	/** The m formatter. */
	private Formatter mFormatter;
	private PlayHistory playHistory;
	/**
	 * Message code whose obj is the PlayHistory read by getDataFromDB.
	 */
	private static final int UPDATA_PLAY_HISTORY=5;
	private static final int FILM_LIST = 0, RBIND_MOVIE_LIST = 1;
	/** The lastplayji. */
	private int lastPlayJi;

	/** The oldduration. */
	private int oldDuration;

	/** The vcount. */
	private int vCount, total;
	

	/** The imgbtn collection. */
	private ImageButton imgbtnPlay,imgbtnDownload,imgbtnCollection;

	private  ImageButton imgbtnPlayContinue;
	/**
	 * Shared pool for network work: page fetches, collect inserts and preloads.
	 */
	private ThreadPoolWrap tp = ThreadPoolWrap.getThreadPool();
	/**
	 * Request code used when the hidden preload activity is started for a result.
	 */
	private final static int PRELOAD_REQUEST_CODE = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception or error during setup is only logged, including a missing extras bundle,
		// so the activity stays open with whatever was already set up.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.variety_detail_layout);
			WindowManager wm = getWindowManager();
			Display display = wm.getDefaultDisplay();   
			blankScrollView=(BlankScrollView)findViewById(R.id.scrollView_videoDetail);
			blankScrollView.setOnAnimationOver(new BlankScrollView.OnAnimationOver() {
				@Override
				public void onAnimationOver() {
					// Called when the scroll view's pull-up animation ends. Only the variety
					// category loads more pages.
					Log.d("System.out", "加载数据");
					if( video!=null&&video.getCategoryId().longValue() == Mconst.CATEGORY_VARIETY){
						pageIndex++;
						// Copies pageIndex into a final local so the pool task asks for the page
						// number current at scheduling time.
						final int page = pageIndex;
						// The page is fetched on the pool and handled back on the main thread.
						tp.executeTask(new Runnable() {
							public void run() {
								// Asks for 10 items of the requested page; the result may be null
								// on failure.
								final List<VideoDetail> templist=VideoUtil.getVideoDetails(video.getSubjectId(), page, 10, "phone");
								mHandler.post(new Runnable() {
									public void run() {
										// The list may still be null if page 1 returned nothing or
										// has not arrived yet.
										if(videoDetailList==null){
											videoDetailList=new ArrayList<VideoDetail>();
										}
										// A page with any item is appended. An empty page counts as
										// the end, hides the pull-up hint and shows the no-more toast.
										if(templist!=null && templist.size()>0){
											videoDetailList.addAll(templist);
											mHandler.sendEmptyMessage(RBIND_VARIETY_LIST);
										}else{
											Toast.makeText(context, "该节目无更多期集", Toast.LENGTH_SHORT).show();
											pullUpTextView.setVisibility(View.GONE);
										}
									}
								});
							}
						});
					}
				}
			});
			progressBarWaiting=(ProgressBar)findViewById(R.id.progressBarWaiting);		
			appactReceiver = new AppactReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.cmv.sdk.AppactReceive");
			registerReceiver(appactReceiver, filter);
			// 获取屏幕宽和高
			screenwidth = display.getWidth();
			screenheight = display.getHeight();
			context = this;
			// Assigned here but not read anywhere below; images are loaded through DataProvider
			// instead.
			iWorker = new ImageFetcher(this,255,255);
			Intent intent = this.getIntent();
			// Reading the extra throws if the intent has no extras at all, and the outer catch
			// takes that.
			Object temp = intent.getExtras().get("video");
			if (temp != null) {
				video = (Video) temp;
				tvVideoId = video.getTvVideoId();
				vCount = video.getVcount();
				total = video.getTotal();
			}
			if (tvVideoId == null) {
				// Used only when no Video came in, so qureryDb can look the id up in a table.
				tvVideoId = (long)intent.getIntExtra("tvVideoId", 0);
			}
			from = intent.getStringExtra("from");
			mFormatBuilder = new StringBuilder();
			// mFormatter writes into mFormatBuilder, which stringForTime clears before each use.
			mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
			// rinit is posted to the main thread, so initPage cannot run until onCreate has
			// returned and pullUpTextView has been found.
			qureryDb();	
			pullUpTextView=(TextView)findViewById(R.id.pullUpGettingMore);
			if( video!=null&&video.getCategoryId().longValue() == Mconst.CATEGORY_VARIETY){
				pullUpTextView.setVisibility(View.VISIBLE);
			}
				
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}

	}
	@Override
	protected void onRestart() {
		getDataFromDB();
		super.onRestart();
	}

	

	/**
	 * Queryrydb.
	 */
	private void qureryDb() {
		// Runs off the main thread because it opens the database and, on the collect path, also
		// makes a network call.
		Runnable t = new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				CMyHelper dbHelper=null;
				Cursor c=null;
				PlayHistoryDeal phd=null;
				try {
					dbHelper = new CMyHelper(getApplicationContext());
					// The tables are read only when the intent gave no Video; a passed-in Video is
					// used as it is.
					if (video == null) {
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						if (from != null && from.trim().equals("collect")) {
							c = db.rawQuery("select * from sohuCollect where id="
									+ String.valueOf(tvVideoId), null);
							// The title and other columns use getColumnIndex, which returns -1
							// when a column is missing, but id must exist or this throws.
							int idIndex = c.getColumnIndexOrThrow("id");
							int titleIndex = c.getColumnIndex("title");
							if (c.moveToFirst()) {
								video = new Video();
								video.setTvVideoId(Long.valueOf(c.getInt(idIndex)));
								video.setSubjectTitle(c.getString(titleIndex));
								video.setTotal(c.getInt(c.getColumnIndex("total")));
								video.setVcount(c.getInt(c.getColumnIndex("vcount")));
								video.setTvYear(c.getInt(c.getColumnIndex("tvYear")));
								video.setTypeName(c.getString(c
										.getColumnIndex("typeName")));
								video.setMainActor(c.getString(c
										.getColumnIndex("mainActor")));
								video.setDes(c.getString(c.getColumnIndex("des")));
								video.setSmallPic(c.getString(c
										.getColumnIndex("smallPic")));
								video.setCategoryId(Long.valueOf(c.getLong(c
										.getColumnIndex("videoType"))));
								video.setVerBigPic(c.getString(c.getColumnIndex("pic")));
								// In this table the subject id is kept in the mp4Url column; it is
								// the key for the network refresh below.
								video.setSubjectId(c.getString(c.getColumnIndex("mp4Url")));
								favourite = "已收藏";
								// Replaces the local copy with the server's version when one comes
								// back, and keeps the table row when the call returns null.
								Video newvideo=HttpDataUtil.getVideoBySubjectId(video.getSubjectId());
								
								if(newvideo!=null){
									video=newvideo;
								}
							}
							c.close();
						} else if (from != null && from.trim().equals("history")) {
							c = db.rawQuery("select * from sohuHistory where id="
									+ String.valueOf(tvVideoId), null);
							int idIndex = c.getColumnIndexOrThrow("id");
							int titleIndex = c.getColumnIndex("title");
							// The history row has no subject id column, so the Video built here
							// has none set and no network refresh follows.
							if (c.moveToFirst()) {
								video = new Video();
								video.setTvVideoId(Long.valueOf(c.getInt(idIndex)));
								video.setSubjectTitle(c.getString(titleIndex));
								video.setTotal(c.getInt(c.getColumnIndex("total")));
								video.setVcount(c.getInt(c.getColumnIndex("vcount")));
								video.setTvYear(c.getInt(c.getColumnIndex("tvYear")));
								video.setTypeName(c.getString(c
										.getColumnIndex("typeName")));
								video.setMainActor(c.getString(c
										.getColumnIndex("mainActor")));
								video.setDes(c.getString(c.getColumnIndex("des")));
								video.setSmallPic(c.getString(c
										.getColumnIndex("smallPic")));
								video.setCategoryId(Long.valueOf(c.getLong(c
										.getColumnIndex("videoType"))));
								video.setVerBigPic(c.getString(c.getColumnIndex("pic")));

							}
							c.close();

						}
						dbHelper.close();
					}
					// Still the default label means the Video was not opened from the collection,
					// so the collection table is checked by id; any row at all marks it collected.
					if (favourite.equals("收藏")) {
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						c = db
								.rawQuery("select * from sohuCollect where id="
										+ String.valueOf(tvVideoId), null);
						if (c.getCount() > 0) {
							favourite = "已收藏";
						}
						c.close();
						dbHelper.close();
						phd=new PlayHistoryDeal(getApplicationContext());
						// Play history is loaded only on this branch; on the collect path it waits
						// for getDataFromDB.
						playHistory=phd.getLastPlayHistory(tvVideoId);
					}
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} finally{
					try {
						if (c != null) {
							c.close();
						}
					} catch (Exception e1) {
					}
					try {
						if (dbHelper != null) {
							dbHelper.close();
						}
					} catch (Exception e1) {
					}
					if (phd != null) {
						phd.release();
					}
				}
				// Posted even after an exception, so initPage always runs. If video is still null,
				// rinit's catch logs the failure.
				mHandler.post(rinit);

			}
		};
		// The collect path includes a network request and goes to the general pool; the other
		// paths only touch the database and go to the DB pool.
		if (from != null && from.trim().equals("collect")) {
			ThreadPoolWrap.getThreadPool().executeTask(t);
		} else {
			DbThreadPoolWrap.getThreadPool().executeTask(t);
		}
	}
	/**
	 * Inits the page.
	 */
	private void initPage() {
		// Refreshed from the resolved Video because the Video from the tables or the network may
		// differ from the intent's values.
		vCount = video.getVcount();
		total = video.getTotal();
		imgVideoCover = (ImageView) findViewById(R.id.imgVideoCover);
		imgVideoCover.setScaleType(ImageView.ScaleType.FIT_XY);
		if (video.getHorBigPic() != null
				&& video.getHorBigPic().trim() != ""
				&& video.getHorBigPic().trim().length() > 0) {
			imgVideoCover.setTag(video.getHorBigPic());
		} else {
			imgVideoCover.setTag(video.getHorBigPic());
		}
		// The tag is the image key DataProvider loads into the cover view.
		DataProvider.getInstance().getImage((String) imgVideoCover.getTag(), imgVideoCover, 1);
		TextView lblVideoLength = (TextView) findViewById(R.id.lblVideoLength);

		TextView lblVideoTitle = (TextView) findViewById(R.id.lblVideoTitle);
		lblVideoTitle.setText(video.getSubjectTitle());

		TextView lblVideoYear = (TextView) findViewById(R.id.lblVideoYear);
		// The year is shown as is, so an unset year displays as 0 followed by the year suffix.
		lblVideoYear.setText(video.getTvYear()+"年");

		TextView lblVideoType = (TextView) findViewById(R.id.lblVideoType);
		lblVideoType.setText(video.getTypeNames());

		TextView lblVideoActor = (TextView) findViewById(R.id.lblVideoActor);
		if (video.getMainActor() != null
				&& video.getMainActor().trim().length() > 0) {
			lblVideoActor.setText(video.getMainActor());
		} else {
			lblVideoActor.setText("暂无主演信息");
		}

		imgZhankai = (ImageButton) findViewById(R.id.imgZhankai);
		lblVideoContent = (TextView) findViewById(R.id.lblVideoContent);
		lblVideoContent.setLineSpacing(0, 1.5f);
		// A missing description shows as empty text.
		strDes = video.getDes() == null ? "" : video.getDes();
		Log.e(VarietyDetailActivity.class.toString(), strDes.toString());

		// Only descriptions longer than 63 characters get the expand button, and the short form
		// keeps the first 36. For example, a 100-character text shows 36 characters plus "..."
		// until the button is pressed.
		if (strDes.length() > 63) {
			newStrDes = strDes.substring(0, 36) + "...";
			lblVideoContent.setText(newStrDes);
			imgZhankai.setVisibility(View.VISIBLE);
			// Each press swaps between the full and the shortened text and changes the button
			// image to match.
			imgZhankai.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					try {
						if (!zhankai) {
							lblVideoContent.setText(strDes);
							imgZhankai.setBackgroundResource(R.drawable.btn_shouqi);
							zhankai = true;
						} else {
							lblVideoContent.setText(newStrDes);
							imgZhankai.setBackgroundResource(R.drawable.btn_detail);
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

		// The play history, play row and episode rows are hidden and a notice is shown when the
		// global nativeIp is not 1 and this video has its IP limit flag set to 1.
		if ( Mconst.nativeIp != 1 && video != null&& video.getvIP_LIMIT() == 1) {
			findViewById(R.id.relaLayPlayedHistory).setVisibility(View.GONE);
			findViewById(R.id.relaLayBtnplay).setVisibility(View.GONE);
			findViewById(R.id.linearLayJi).setVisibility(View.GONE);
			findViewById(R.id.relaLayBtnplay).setVisibility(View.GONE);
			findViewById(R.id.iplimit).setVisibility(View.VISIBLE);
		} else {
			// Loads the latest play history for display; onRestart calls this again.
			getDataFromDB();
			imgbtnCollection = (ImageButton) findViewById(R.id.imgbtncollecton);
			imgbtnCollection.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The insert runs on the pool; success is reported on the main thread by
					// rAfterCollectListener.
					Runnable r = new Runnable() {
						public void run() {
							String collectDate = StrUtil.getDate();
							SQLManager sqm = new SQLManager(context);
							try {
								sqm.InsertCollect(tvVideoId, collectDate,
										video.getSubjectTitle(),
										video.getVerBigPic(), collectDate,
										video.getUpTime(),
										video.getSubjectId(), 0, (long)video
												.getCommentNum(), video
												.getTypeName(), video
												.getDirector(), video
												.getMainActor(), video
												.getTvYear(), video.getVcount(),
										video.getTotal(), video.getDes(),
										Integer.parseInt(video.getCategoryId()
												.toString()),
										video.getVerBigPic());
								mHandler.post(rAfterCollectListener);
							} catch (Exception e1) {
								e1.printStackTrace();
							}finally{
								if(sqm!=null){
									sqm.release();
								}
							}

						}
					};
					// Once collected, a click schedules nothing. rAfterCollectListener also
					// removes this listener.
					if (favourite.equals("收藏")) {
						ThreadPoolWrap.getThreadPool().executeTask(r);
					}

				}
			});
			imgbtnPlay = (ImageButton) findViewById(R.id.imgbtnPlay);
			imgbtnDownload = (ImageButton) findViewById(R.id.imgbtnPreload);
			// The cache button is only wired when the video is free; otherwise it is hidden.
			if (video == null || video.getIsFree()) {
				imgbtnDownload.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// More than one episode offers a chooser; exactly one caches episode 1
						// directly; a count of 0 or less does nothing.
						if (video.getVcount() > 1) {
							CharSequence[] items = null;
							// Categories other than movie list numbered episodes 1 to vCount; the
							// movie category lists the titles of the details already loaded.
							if (video.getCategoryId() != Mconst.CATEGORY_MOVIE) {
								int count = video.getVcount();

								items = new CharSequence[count];

								for (int i = 0; i < items.length; i++) {
									items[i] = "第" + (i + 1) + "集";
								}
							} else {
								if (videoDetailList != null
										&& videoDetailList.size() > 0) {
									items = new CharSequence[videoDetailList
											.size()];
									for (int i = 0; i < videoDetailList.size(); i++) {
										items[i] = videoDetailList.get(i)
												.getVideoTitle();
									}
								}
							}
							final AlertDialog.Builder builder = new AlertDialog.Builder(
									VarietyDetailActivity.this);
							builder.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int item) {
											// Chooser positions start at 0 and episodes at 1, so
											// position 2 caches episode 3.
											beginPreload(item + 1);
											dialog.dismiss();

										}
									});

							builder.setTitle("请选择缓存剧集");
							builder.show();
						} else if (video.getVcount() == 1) {
							beginPreload(1);
						}
					}
				});
			} else {
				imgbtnDownload.setVisibility(View.GONE);
			}

			imgbtnPlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Playback goes ahead only when Tools.installApk returns true. Non-free videos
					// are handed to Tools.startApkService; free ones open the player at episode 1.
					if(Tools.installApk(VarietyDetailActivity.this)){
						if (!video.getIsFree()) {
							Tools.startApkService(VarietyDetailActivity.this,video.getOmsNodeId(),video.getOmsContentId());

						} else {
							startPlay(1, 1, false);
						}
					}
				}
			});
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relaLayBtnplay);
			TextView lblVideoJi = (TextView) findViewById(R.id.lblVideoJi);
			// Category 7 hides the episode label and play row and shows the running time. With
			// more than one episode, it fetches page 1 of 10 details. The list is bound when any
			// detail comes back.
			if ( video.getCategoryId() == Mconst.CATEGORY_VARIETY) {
				lblVideoJi.setVisibility(View.GONE);
				relativeLayout.setVisibility(View.GONE);
				if(video.getTimeLength()!=null){
					lblVideoLength.setText(FormatUtil.secondToString(video.getTimeLength()));
				}
				if (video.getVcount() > 1) {
					Runnable mediafilelist = new Runnable() {
						public void run() {
							videoDetailList = VideoUtil.getVideoDetails(video
									.getSubjectId(), 1, 10, "phone");
							if (videoDetailList != null
									&& videoDetailList.size() > 0) {
								mHandler.sendEmptyMessage(RBIND_VARIETY_LIST);
							}

						}
					};
					tp.executeTask(mediafilelist);
				}else{
					// With one episode or fewer, the list heading is hidden because no list will
					// be fetched.
					TextView lblJujiliebiao=(TextView)findViewById(R.id.lblJujiliebiao);
					lblJujiliebiao.setVisibility(View.GONE);
				}
			}
		}
	}


	private void bindVarietyDataList() {
		// Nothing is bound for an empty or null list, so the list keeps its previous contents.
		if (videoDetailList == null || videoDetailList.size() < 1) {
			return;
		} else {
			listView = (ListView) findViewById(R.id.categoryListView);
			VarietyDetailListAdapter  varietyDetailListAdapter = new VarietyDetailListAdapter(
					videoDetailList, context);
			// A new adapter over the whole list is set on every call, so appended pages show up
			// without a separate change notice.
			listView.setAdapter(varietyDetailListAdapter);
			ViewGroup.LayoutParams mParam = listView.getLayoutParams();//重置listview的高
			// The height is fixed at 45 px per item instead of letting the list size itself; 20
			// items give 900 px.
			mParam.height=(videoDetailList.size())*45;
			((ViewGroup.MarginLayoutParams) mParam).setMargins(10,10, 10, 10);
			listView.setLayoutParams(mParam);
			listView.setItemsCanFocus(false);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
						long arg3) {
					// The bounds check guards against a position beyond the list's current size.
					if (videoDetailList != null && videoDetailList.size() > 0&&pos<videoDetailList.size()) {
						VideoDetail dv = videoDetailList.get(pos);
						if(Tools.installApk(VarietyDetailActivity.this)){
							if (!dv.isFree()) {
								Tools.startApkService(VarietyDetailActivity.this,dv.getOmsNodeId(),dv.getOmsContentId());
							} else {
								// The episode's play order is passed to startPlay as the episode
								// number.
								startPlay(1, dv.getPlayOrder(), false);
							}
						}
					}
				}
			});
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relaLayBtnplay);
			// Shown again here because initPage hides this row for the variety category before any
			// list exists.
			relativeLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 收藏后进行提示.
	 */
	private Runnable rAfterCollectListener = new Runnable() {
		public void run() {

			
			Toast toast=Toast.makeText(context, "收藏成功！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			// Marking the favourite label and removing the listener keeps later clicks from
			// inserting the same video again.
			favourite = "已收藏";
			imgbtnCollection.setClickable(false);// 防止重复收藏
			imgbtnCollection.setOnClickListener(null);
		}
	};


	/**
	 * Gets the data from db.
	 */
	private void getDataFromDB() {
		// Reads the last play record for tvVideoId on the DB pool and hands it to mHandler. A null
		// record is dropped there, so the history row keeps its current state.
		Runnable r = new Runnable() {
			public void run() {
				PlayHistoryDeal phd=null;
				try {
					phd=new PlayHistoryDeal(getApplicationContext());
					if(phd!=null){
						PlayHistory playHistoryTemp = phd.getLastPlayHistory(tvVideoId);
						Message msg=Message.obtain();
						msg.what=UPDATA_PLAY_HISTORY;
						msg.obj=playHistoryTemp;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(phd!=null){
						phd.release();
					}
				}

			}

		};
		DbThreadPoolWrap.getThreadPool().executeTask(r);
	}
	/**
	 * 加载播放历史
	 */
	private void updataPlayHistory(){
		try {
			if (playHistory != null) {
				lastPlayJi = playHistory.getPlayOrder();
				oldDuration = playHistory.getOldDuration();
				int isOver = playHistory.getIsover();
				RelativeLayout relaLayPlayedHistory = (RelativeLayout) findViewById(R.id.relaLayPlayedHistory);
				relaLayPlayedHistory.setVisibility(View.VISIBLE);
				imgbtnPlayContinue = (ImageButton) findViewById(R.id.imgbtnPlayContinue);
				// vCount and total are taken from the video initPage shows.
				if (isOver == 1 && vCount == total) {
					TextView lblZuixinbofangjilu=(TextView)findViewById(R.id.lblZuixinbofangjilu);
					lblZuixinbofangjilu.setText("已看完");
					imgbtnPlayContinue.setVisibility(View.GONE);
				} else {
					TextView lblPlayedJi = (TextView) findViewById(R.id.lblPlayedJi);
					// The episode label is hidden for a single-episode video and shown for any
					// other count.
					if (video.getVcount() == 1) {
						lblPlayedJi.setVisibility(View.GONE);
					} else {
						lblPlayedJi.setText("第" + lastPlayJi + "集");
					}
					TextView lblPlayedTime = (TextView) findViewById(R.id.lblPlayedTime);
					// oldDuration is in milliseconds, as stringForTime expects.
					lblPlayedTime.setText("已看" + stringForTime(oldDuration));
					imgbtnPlayContinue
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									try {
										// Resumes at the recorded episode, with playFromHistory
										// set so the player knows it is a resume.
										startPlay(1,
												lastPlayJi, true);
									} catch (Exception e) {
										LogUtil.printStackTrace(e);
									} catch (Error e) {
										LogUtil.printStackTrace(e);
									}

								}
							});

				}
			} else {
				RelativeLayout relaLayPlayedHistory = (RelativeLayout) findViewById(R.id.relaLayPlayedHistory);
				relaLayPlayedHistory.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Queues episode ji for caching. A spinner is shown while the detail is fetched, and one of
	 * several outcome dialogs is posted back to the main thread.
	 */
	private void beginPreload(final int ji) {
		Runnable rPreload = new Runnable() {
			public void run() {
				PreloadDeal preloadDeal= null;
				try {
					mHandler.post(ralertmypDialog);
					try {
						preloadDeal = new PreloadDeal(context);
						if (preloadDeal != null) {
							// The episode's details, including its play id, mobile URL, size and
							// length, come from the network; any failure falls to the
							// network-failure dialog below.
							VideoDetail vd = HttpDataUtil.getVideoDetail(String.valueOf(tvVideoId), ji, "phone");
							Long playId = vd.getPlayId();
							String strURL = vd.getMobileUrl();
							if (strURL != null && strURL.length() > 0) {
								// An entry already present for this play id is not queued twice.
								boolean exists = preloadDeal.hasPreload(playId);
								if (!exists) {
									long size = vd.getFileSize();
									long timeLength = vd.getTimeLength();
									// The stored duration is the episode length in milliseconds,
									// so 1800 seconds becomes 1,800,000.
									int sumDuration=(int) timeLength*1000;
									String contentTitle = video.getSubjectTitle() +" "+ vd.getVideoTitle();
									if (Environment.getExternalStorageState().equals(
											Environment.MEDIA_MOUNTED)) {
										// The file is named by play id under the default video
										// path, or under the external path instead when that
										// directory exists.
										String path=SdCard.getTestVideoPath(getApplicationContext())+"/"+playId.toString();
										String expath=SdCard.getTestExVideoPath();
										File expathF=new File(expath);
										if(expathF.isDirectory()){
											path=expath+"/"+playId.toString();
										}
										preloadDeal.InsertPreLoad(playId, contentTitle, 0, sumDuration, 0, (int)size, strURL, path, 0,1);
										mHandler.post(rPreloadAddSuccess);
									}else{
										mHandler.post(rPreloadNoCard);
									}
								}else{
									mHandler.post(rPreloadAddHasOne);
								}
							} else {
								mHandler.post(rPreloadNoVideo);
							}
						}

					} catch (Exception e) {
						mHandler.post(rPreloadAddNetfail);
						LogUtil.printStackTrace(e);
					} finally{
						try {
							// Posted whatever the outcome, so the spinner posted at the start is
							// always dismissed after the result dialog is queued.
							mHandler.post(rDismissmypDialog);
							if (preloadDeal != null) {
								preloadDeal.release();
							}
						} catch (Exception e) {
							LogUtil.printStackTrace(e);
						} catch (Error e) {
							LogUtil.printStackTrace(e);
						}
					}
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				}
			}
		};
		tp.executeTask(rPreload);

	}

	/** 
	 * Handler receives.
	 */
	private Handler mHandler = new Handler() {
		// Runs on the main thread, so list binding and history updates can touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RBIND_VARIETY_LIST:
				bindVarietyDataList();
				break;
			case UPDATA_PLAY_HISTORY:
				// A null history leaves the fields and the resume row as they are.
				if(msg.obj!=null){
					playHistory=(PlayHistory)msg.obj;
					updataPlayHistory();	
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Runs initPage on the main thread after qureryDb. Any failure there, such as a null video, is
	 * only logged.
	 */
	private Runnable rinit = new Runnable() {
		public void run() {
			try {
				initPage();
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error e) {
				LogUtil.printStackTrace(e);
			}

		}
	};
	private Runnable ralertmypDialog = new Runnable() {
		public void run() {
			try {
				ProgressDialog mypDialog = new ProgressDialog(
						VarietyDetailActivity.this);
				mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mypDialog.setTitle("请稍候");
				mypDialog.setMessage("正在获取视频信息");
				mypDialog.setIcon(R.drawable.icon);
				mypDialog.setCancelable(true);
				try {
					// Any earlier progress dialog is dismissed first, so the field never holds one
					// that is still showing.
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				}
				dialog = mypDialog;
				DialogTools.safeShowDialog(dialog);
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error e) {
				LogUtil.printStackTrace(e);
			}
		}
	};

	private Runnable rDismissmypDialog = new Runnable() {
		public void run() {
			try {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error e) {
				LogUtil.printStackTrace(e);
			}

		}
	};
	private Runnable rPreloadGoLimit = new Runnable() {
		public void run() {
			alertDialog("缓存列表已满，最多可以添加10部视频！");
		}
	};
	private Runnable rPreloadAddSuccess = new Runnable() {
		public void run() {
			// When PreloadActivity.loader is null, the hidden preload activity is started instead
			// of showing the success message.
			if (PreloadActivity.loader == null){
				startNoDisplayPreloadActivty();
			}else{
				alertDialog("成功加入缓存队列！");
			}
		}

	};
	private Runnable rPreloadAddHasOne = new Runnable() {
		public void run() {
			alertDialog("缓存队列已存在该剧集！" );
		}

	};
	private Runnable rPreloadAddNetfail = new Runnable() {
		public void run() {
			alertDialog("网络异常，请重试！" );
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
	private void startNoDisplayPreloadActivty(){
		Intent intent=new Intent("com.privilin.cnrvideo.action.nodisplaypreload");
		startActivityForResult(intent, PRELOAD_REQUEST_CODE);
	}
	private void alertDialog(String info) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					VarietyDetailActivity.this);
			builder.setMessage(info);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						LogUtil.printStackTrace(e);
					} catch (Error e) {
						LogUtil.printStackTrace(e);
					}
				}
			});
			// Only the latest alert is kept in dialog2, so onDestroy dismisses only that one.
			dialog2 = builder.create();
			DialogTools.safeShowDialog(dialog2);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
	}
	/**
	 * viewOnClick listener.
	 */
	private View.OnClickListener emailListener = new View.OnClickListener() {
		public void onClick(View views) {
			try {
				Intent myIntentSend = new Intent(android.content.Intent.ACTION_SEND);
				String[] tos = { "" };
				myIntentSend.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
				myIntentSend.putExtra(android.content.Intent.EXTRA_SUBJECT, video.getSubjectTitle());
				String text="我在用ＣＮＲ手机台视频Android客户端看收看视频，很好用哦，推荐一下";
				if(video!=null){
					text="我在用ＣＮＲ手机台Android客户端看《"+video.getSubjectTitle() +"》";
				}
				myIntentSend.putExtra(android.content.Intent.EXTRA_TEXT,text );
				myIntentSend.setType("text/plain");
				// 调用系统的邮件系统
				startActivity(myIntentSend);
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error e) {
				LogUtil.printStackTrace(e);
			}
		}
	};

	private View.OnClickListener discussListener = new View.OnClickListener() {
		public void onClick(View views) {
			try {
				Intent intent=new Intent("com.privilin.cnrvideo.action.preload");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				views.getContext().startActivity(intent);
				finish();
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error e) {
				LogUtil.printStackTrace(e);
			}
		}
	};

	HttpResponseListener mHttpResponseListener = new HttpResponseListener() {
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
	/**
	 * Start play.
	 * 
	 * @param playType
	 *            播放类型
	 * @param ji
	 *            第几集
	 * @param playFromHistory
	 *            是否是从历史播放记录进入
	 */
	public void startPlay(int playType, int ji, boolean playFromHistory) {

		try {
			if(Tools.installApk(VarietyDetailActivity.this)){
				if (!video.getIsFree()) {
					Tools.startApkService(VarietyDetailActivity.this,video.getOmsNodeId(),video.getOmsContentId());

				} else {
					// Free videos open MAppPlayer with the video id, subject id, episode count,
					// episode number and resume flag.
					Intent intent = new Intent();
					intent.setClass(this, MAppPlayer.class);
					intent.putExtra("tvVideoId", video.getTvVideoId());
					if (video.getSubjectId() != null) {
						// The subject id is parsed as a long; text that is not a number throws,
						// the catch below logs it, and no player starts.
						intent.putExtra("subjectId", Long.parseLong(video
								.getSubjectId()));
					}
					intent.putExtra("iparts", video.getVcount());
					intent.putExtra("ji", ji);
					intent.putExtra("playFromHistory", playFromHistory);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}

	}



	/**
	 * String for time.
	 * 
	 * @param timeMs
	 *            the time ms
	 * @return the string
	 */
	private String stringForTime(int timeMs) {
		// Truncates to whole seconds and splits them up. For example, 3,725,000 ms gives 1:02:05,
		// and 65,000 ms gives 01:05 because the hour part is dropped when it is 0.
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		// The formatter appends to the shared builder, so it is cleared first to keep earlier
		// results out.
		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : mFormatter.format("%02d:%02d", minutes,
				seconds).toString();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key opens the search screen and is still passed on to the default handling.
		if(keyCode==KeyEvent.KEYCODE_SEARCH){
			Intent intent =new Intent("com.privilin.cnrvideo.action.search");
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onDestroy() {
		try {
			// Each dismissal has its own catch so a failure on one dialog does not skip the other
			// or the unregister.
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
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result=true;
		try {
			// Only volume, home, back and search keys reach the default dispatch. Every other key
			// is reported as handled by returning true and goes no further.
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
					|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
					|| event.getKeyCode() == KeyEvent.KEYCODE_HOME
					|| event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				result= super.dispatchKeyEvent(event);
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
		return result;
		
	}

	// 定义BroadcastReceiver对象监听界面传出来的消息
	public class AppactReceiver extends BroadcastReceiver {// 广播接收应用程序activity的消息
		private int ErrorCode = -1;

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the code reads as -1 and goes to the error branch with a toast.
			ErrorCode = intent.getIntExtra("Cmv_ErrorCode", -1);
			Log.d("System.out", "错误代码" + ErrorCode);
			// Code 1 shows the spinner; codes 2, 3 and 4 hide it; any other code hides it and
			// shows the code in a toast.
			if (ErrorCode == 1) {
				progressBarWaiting.setVisibility(View.VISIBLE);
			}else if (ErrorCode == 2||ErrorCode == 4) {
				progressBarWaiting.setVisibility(View.GONE);
			}else if (ErrorCode == 3) {
				progressBarWaiting.setVisibility(View.GONE);
			} else {
				progressBarWaiting.setVisibility(View.GONE);
				Toast.makeText(context, "错误代码" + ErrorCode, Toast.LENGTH_SHORT).show();
			}
			// Every received code is passed to StatUtil.feelog as a string, whatever branch ran.
			StatUtil.feelog("",ErrorCode+"");			
		}
	}
}
