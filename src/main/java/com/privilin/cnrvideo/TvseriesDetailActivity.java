/*
 * Shows the detail page of one video or series and starts caching and playback from it. onCreate
 * takes a Video from the intent extras, or only an id, then qureryDb runs on a worker pool. That
 * task fills a missing Video from the local collect or history table, checks whether the id is
 * already collected and loads the last play record. It then posts rinit so initPage binds the
 * views and wires the collect, cache and play buttons on the main thread. Worker tasks report back
 * only through mHandler, either by posting the result runnables or by sending the
 * UPDATA_PLAY_HISTORY message. A broadcast receiver registered in onCreate and unregistered in
 * onDestroy shows or hides a waiting spinner according to an error code.
 */
package com.privilin.cnrvideo;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
 * Worker threads write video, favourite, playHistory and videoDetailList, and the main thread
 * reads them after a handler post, so initPage must run only after qureryDb has finished.
 */
public class TvseriesDetailActivity extends WapForbiddenActivity {

    private Context context;
    private BlankScrollView blankScrollView;
    private ImageView imgVideoCover;
    /**
     * Null until it arrives as an intent extra or qureryDb builds it from a local table; initPage
     * reads it on its first line, so it throws while this is still null.
     */
    private Video video;
    /**
     * Key for every table query, collect insert and play-history lookup; taken from the Video
     * extra, otherwise from the int extra "tvVideoId", which is 0 when absent.
     */
    private Long tvVideoId;
    private int screenwidth, screenheight;
    private TextView lblVideoContent;
    private ImageButton imgZhankai;
    /**
     * True while the full description is shown and false while the shortened one is shown; only
     * the imgZhankai click flips it.
     */
    private boolean zhankai = false;
    private String strDes;
    /**
     * The collapsed description: the first 36 characters plus "...", set only when the text is
     * longer than 63 characters.
     */
    private String newStrDes = "";
    private ImageButton imgbtnCollection;
    private ImageButton imgbtnDownload;
    private ImageButton imgbtnPlay;
    private List<VideoDetail> videoDetailList;
    /**
     * Holds "收藏" until the id is found in the collect table or an insert succeeds, then "已收藏"; the
     * collect click and the collect-table check in qureryDb both run only while it is "收藏".
     */
    private String favourite = "收藏";
    /**
     * Episode number (1-based) and position from the latest PlayHistory; oldDuration is in
     * milliseconds, because stringForTime divides it by 1000.
     */
    private int lastPlayJi;
    private int oldDuration;
    private ImageButton imgbtnPlayContinue;
    private PlayHistory playHistory;
    private String from = "";
    /**
     * Episodes available and episodes planned; updataPlayHistory treats the series as finished
     * only when the two are equal.
     */
    private int vCount;
    private int total;
    /**
     * Writes into mFormatBuilder; stringForTime clears the builder before each use, so calls do
     * not pile up text, and both must be used from one thread only.
     */
    private Formatter mFormatter;
    private StringBuilder mFormatBuilder;

    /**
     * Request code passed with the hidden preload activity started by
     * startNoDisplayPreloadActivty.
     */
    private static final int PRELOAD_REQUEST_CODE = 2;
    /**
     * Message code whose obj carries a PlayHistory from getDataFromDB to the main thread.
     */
    private static final int UPDATA_PLAY_HISTORY = 5;
    private ImageWorker iWorker;
    private ProgressBar progressBarWaiting;

    /**
     * The most recent alertDialog, kept so onDestroy can dismiss it; each new alert replaces the
     * reference.
     */
    private Dialog dialog2;

    /**
     * The progress dialog shown during beginPreload; at most one is referenced, and any older one
     * is dismissed before it is replaced.
     */
    private Dialog dialog;

    private AppactReceiver appactReceiver;

    /**
     * The field is created while the activity is constructed on the main thread, so this Handler
     * runs messages and posted runnables there; every background result goes through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATA_PLAY_HISTORY:
                // A null PlayHistory is ignored, so the history panel keeps whatever state it had.
                if (msg.obj != null) {
                    playHistory = (PlayHistory) msg.obj;
                    updataPlayHistory();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Posted by qureryDb when its task ends, even after a failed query; an exception in initPage,
     * such as a still-null video, is printed and the page stays unbound.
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

    private Runnable ralertmypDialog = new Runnable() {
        public void run() {
            try {
                ProgressDialog mypDialog = new ProgressDialog(
                        TvseriesDetailActivity.this);
                // 实例化
                mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // 设置进度条风格，风格为转轮
                mypDialog.setTitle("请稍候");
                // 设置ProgressDialog 标题
                mypDialog.setMessage("正在获取视频信息");
                // 设置ProgressDialog 提示信息
                mypDialog.setIcon(R.drawable.icon);
                // 设置ProgressDialog 标题图标
                mypDialog.setCancelable(true);
                // Drops any earlier progress dialog first, so a second preload started quickly
                // does not leave a dialog nobody can dismiss.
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
                e.printStackTrace();
            }
        }
    };

    /**
     * Posted from the finally block of beginPreload, so the progress dialog closes whatever the
     * outcome.
     */
    private Runnable rDismissmypDialog = new Runnable() {
        public void run() {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * On success the hidden preload activity is started only when PreloadActivity.loader is null;
     * when it is set, a confirmation dialog is shown instead.
     */
    private Runnable rPreloadAddSuccess = new Runnable() {
        public void run() {
            if (PreloadActivity.loader == null) {
                startNoDisplayPreloadActivty();
            } else {
                alertDialog("成功加入缓存队列！");
            }
        }
    };

    /**
     * This and the next three runnables each show one failure outcome of beginPreload as an alert;
     * they run on the main thread because the worker thread posts them.
     */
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
     * Runs only after InsertCollect returns without an exception; removing the listener stops a
     * second tap from inserting the same row again.
     */
    private Runnable rAfterCollectListener = new Runnable() {
        public void run() {
            Toast toast = Toast.makeText(context, "收藏成功！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            favourite = "已收藏";
            // 收藏完成之后取消监听
            imgbtnCollection.setClickable(false);
            imgbtnCollection.setOnClickListener(null);
        }
    };

    /**
     * Shared pool for network work: preload requests, collect inserts and the movie part list.
     */
    private ThreadPoolWrap tp = ThreadPoolWrap.getThreadPool();
    /**
     * Maps a response state to a message code: a null or empty state gives what 3, and any other
     * state gives what 2 with the state as obj.
     */
    HttpResponseListener mHttpResponseListener = new HttpResponseListener() {

        @Override
        public void onResult(Object data, Object state) {
            Message msg = Message.obtain();

            if (state == null || state.equals("")) {
                msg.what = 3;

            } else {

                msg.obj = state;
                msg.what = 2;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All of setup is inside one try, so an intent without extras (getExtras returning null)
        // or any other failure is printed and the page is never built.
        try {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tvseries_detail_layout);
        // Screen width and height from this display scale the episode grid cells against a 480x800
        // reference.
        Display display = getWindowManager().getDefaultDisplay();
        blankScrollView = (BlankScrollView) findViewById(R.id.scrollView_videoDetail);
        blankScrollView.setOnAnimationOver(new BlankScrollView.OnAnimationOver() {
            @Override
            public void onAnimationOver() {
            }
        });
        progressBarWaiting = (ProgressBar) findViewById(R.id.progressBarWaiting);
        // Registered here and unregistered in onDestroy; nothing else touches the receiver.
        appactReceiver = new AppactReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cmv.sdk.AppactReceive");
        registerReceiver(appactReceiver, filter);

        screenwidth = display.getWidth();
        screenheight = display.getHeight();
        context = this;
        iWorker = new ImageFetcher(this, 255, 255);

        Intent intent = getIntent();
        // When the "video" extra is present, its id and episode counts seed the fields before
        // qureryDb runs.
        Object obj = intent.getExtras().get("video");
        if (obj != null) {
            video = (Video) obj;
            tvVideoId = video.getTvVideoId();
            vCount = video.getVcount();
            total = video.getTotal();
        }

        // Used only when the extra held no Video or the Video had no id; a missing int extra gives
        // id 0.
        if (tvVideoId == null) {
            tvVideoId = (long) intent.getIntExtra("tvVideoId", 0); 
        }

        // from selects which local table qureryDb reads, "collect" or "history", and which thread
        // pool runs it.
        from = intent.getStringExtra("from");
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        // Returns at once; the views are filled later when rinit runs.
        qureryDb();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        // Reloads the last play record each time the activity comes back, so after returning from
        // the player the resume panel shows the newest episode and position.
        getDataFromDB();
        super.onRestart();
    }

    /**
     * Runs one task that may fill video, sets favourite and playHistory, and always ends by
     * posting rinit to the main thread.
     */
    private void qureryDb() {
        Runnable r = new Runnable() {
            @Override
            public void run() {

                CMyHelper helper = new CMyHelper(getApplicationContext());

                PlayHistoryDeal playHistoryDeal = null;

                SQLiteDatabase db;

                Cursor c = null;
                try {

                    // Local tables are read only when no Video came with the intent; a from value
                    // other than "collect" or "history" leaves video null here.
                    if (video == null) {
                        db = helper.getWritableDatabase();
                        // Collect path: builds the Video from the row, marks it collected and
                        // reads the subject id from the mp4Url column. That id is then used for a
                        // network refresh, and a null result keeps the row-built Video.
                        if (from != null && from.trim().equals("collect")) { // 收藏
                            c = db.rawQuery(
                                    "select * from sohuCollect where id="
                                            + String.valueOf(tvVideoId), null);
                            // getColumnIndexOrThrow throws when the column is missing; the outer
                            // catch then leaves video null, but rinit is still posted.
                            final int idIndex = c.getColumnIndexOrThrow("id");
                            final int indexTitle = c
                                    .getColumnIndex("title");

                            // With no matching row moveToFirst is false and video stays null.
                            if (c.moveToFirst()) {
                                video = new Video();
                                video.setTvVideoId((long) c.getInt(idIndex));
                                video.setSubjectTitle(c.getString(indexTitle));

                                video.setTotal(c.getInt(c.getColumnIndex("total")));
                                video.setVcount(c.getInt(c.getColumnIndex("vcount")));
                                video.setTvYear(c.getInt(c.getColumnIndex("tvYear")));
                                video.setTypeName(c.getString(c.getColumnIndex("typeName")));
                                video.setMainActor(c.getString(c.getColumnIndex("mainActor")));
                                video.setDes(c.getString(c.getColumnIndex("des")));
                                video.setSmallPic(c.getString(c.getColumnIndex("smallPic")));
                                video.setCategoryId(c.getLong(c.getColumnIndex("videoType")));
                                video.setVerBigPic(c.getString(c.getColumnIndex("pic")));
                                video.setSubjectId(c.getString(c.getColumnIndex("mp4Url")));
                                favourite = "已收藏";

                                Video newvideo = HttpDataUtil
                                        .getVideoBySubjectId(video.getSubjectId());

                                if (newvideo != null) {
                                    video = newvideo;
                                }
                            }
                            c.close();
                        } else if (from != null
                                && from.trim().equals("history")) { // 点播历史浏览
                            // History path: same columns as the collect path without subject id;
                            // it neither sets favourite nor calls the network.
                            c = db.rawQuery("select * from sohuHistory where id="
                                    + String.valueOf(tvVideoId), null);
                            final int idIndex = c.getColumnIndexOrThrow("id");
                            final int indexTitle = c
                                    .getColumnIndex("title");
                            if (c.moveToFirst()) {
                                video = new Video();
                                video.setTvVideoId((long) c.getInt(idIndex));
                                video.setSubjectTitle(c.getString(indexTitle));
                                video.setTotal(c.getInt(c.getColumnIndex("total")));
                                video.setVcount(c.getInt(c.getColumnIndex("vcount")));
                                video.setTvYear(c.getInt(c.getColumnIndex("tvYear")));
                                video.setTypeName(c.getString(c.getColumnIndex("typeName")));
                                video.setMainActor(c.getString(c.getColumnIndex("mainActor")));
                                video.setDes(c.getString(c.getColumnIndex("des")));
                                video.setSmallPic(c.getString(c.getColumnIndex("smallPic")));
                                video.setCategoryId(c.getLong(c.getColumnIndex("videoType")));
                                video.setVerBigPic(c.getString(c.getColumnIndex("pic")));

                            }
                            c.close();
                        }
                        // Closing the helper here does not stop the check below, because
                        // getWritableDatabase opens the database again.
                        helper.close();
                    }

                    // Skipped when the collect row was already found above; playHistory is then
                    // not loaded here, but initPage still requests it through getDataFromDB unless
                    // the page is restricted.
                    if (favourite.equals("收藏")) {
                        db = helper.getWritableDatabase();
                        c = db.rawQuery(
                                "select * from sohuCollect where id="
                                        + String.valueOf(tvVideoId), null);
                        // Any row with this id counts as collected.
                        if (c.getCount() > 0) {
                            favourite = "已收藏";
                        }
                        c.close();
                        helper.close();

                        // playHistory is set on the worker thread and read later by
                        // updataPlayHistory.
                        playHistoryDeal = new PlayHistoryDeal(
                                getApplicationContext());
                        playHistory = playHistoryDeal
                                .getLastPlayHistory(tvVideoId);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        try {
                            c.close();
                        } catch (Exception e) {
                        }
                    }

                    if (helper != null) {
                        try {
                            helper.close();
                        } catch (Exception e) {
                        }
                    }

                    // Releases the PlayHistoryDeal only if it was created.
                    if (playHistoryDeal != null) {
                        playHistoryDeal.release();
                    }
                }

                // Runs whatever happened above, so the page is always built from the current state
                // of video.
                mHandler.post(rinit);
            }
        };

        // The collect path, which also makes an HTTP call, runs on the general pool; every other
        // path runs on the database pool.
        if (from != null && from.trim().equals("collect")) {
            ThreadPoolWrap.getThreadPool().executeTask(r);
        } else {
            DbThreadPoolWrap.getThreadPool().executeTask(r);
        }
    }

    /**
     * Runs on the main thread from rinit; it binds the header views, then either shows the
     * restriction notice or wires every action button.
     */
    private void initPage() {
        // Reread because qureryDb may have replaced video with the network copy.
        vCount = video.getVcount();
        total = video.getTotal();

        imgVideoCover = (ImageView) findViewById(R.id.imgVideoCover);
        imgVideoCover.setScaleType(ScaleType.FIT_XY);
        // The cover URL is stored as the view's tag and read back for DataProvider.getImage; both
        // branches set the same horizontal picture.
        if (video.getHorBigPic() != null
                && video.getHorBigPic().trim() != ""
                && video.getHorBigPic().trim().length() > 0) {
            imgVideoCover.setTag(video.getHorBigPic());
        } else
            imgVideoCover.setTag(video.getHorBigPic());
        DataProvider.getInstance().getImage((String) imgVideoCover
                .getTag(), imgVideoCover, 1);
        TextView lblVideoLength = (TextView) findViewById(R.id.lblVideoLength);
        TextView lblVideoTitle = (TextView) findViewById(R.id.lblVideoTitle);
        lblVideoTitle.setText(video.getSubjectTitle());
        TextView lblVideoYear = (TextView) findViewById(R.id.lblVideoYear);
        lblVideoYear.setText(video.getTvYear() + "年");

        TextView lblVideoType = (TextView) findViewById(R.id.lblVideoType);
        lblVideoType.setText(video.getTypeNames());

        TextView lblVideoActor = (TextView) findViewById(R.id.lblVideoActor);

        // An actor string that is null or only whitespace shows the placeholder text instead.
        if (video.getMainActor() != null
                && video.getMainActor().trim().length() > 0)
            lblVideoActor.setText(video.getMainActor());
        else
            lblVideoActor.setText("暂无主演信息");

        imgZhankai = (ImageButton) findViewById(R.id.imgZhankai);
        lblVideoContent = (TextView) findViewById(R.id.lblVideoContent);
        lblVideoContent.setLineSpacing(0, 1.5f);

        // A missing description shows as empty text.
        strDes = video.getDes() == null ? "" : video.getDes();
        Log.e(TvseriesDetailActivity.class.toString(), strDes.toString());
        // Example: a 100-character description shows its first 36 characters plus "..." (39
        // characters) with the expand button; a 60-character one shows in full with the button
        // hidden.
        if (strDes.length() > 63) {
            newStrDes = strDes.substring(0, 36) + "...";
            lblVideoContent.setText(newStrDes);
            imgZhankai.setVisibility(View.VISIBLE);
            imgZhankai.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The first tap shows the full text with the collapse image, and the next
                        // tap goes back to the 39-character preview.
                        if (!zhankai) {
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
                        e.printStackTrace();
                    }

                }
            });
        } else {
            lblVideoContent.setText(strDes);
            imgZhankai.setVisibility(View.GONE);
        }

        // When Mconst.nativeIp is not 1 and the video's vIP_LIMIT is 1, the history, play and
        // episode areas are hidden and only the iplimit view is shown. No buttons are wired on
        // this path.
        if (Mconst.nativeIp != 1 && video != null && video.getvIP_LIMIT()==1) {
            findViewById(R.id.relaLayPlayedHistory).setVisibility(
                    View.GONE);
            findViewById(R.id.relaLayBtnplay).setVisibility(
                    View.GONE);
            findViewById(R.id.linearLayJi).setVisibility(View.GONE);
            findViewById(R.id.relaLayBtnplay).setVisibility(
                    View.GONE);

            findViewById(R.id.iplimit).setVisibility(View.VISIBLE);
        } else {
            // Asks for the last play record; the reply comes back later as an UPDATA_PLAY_HISTORY
            // message.
            getDataFromDB();

            imgbtnCollection = (ImageButton) findViewById(R.id.imgbtncollecton);
            imgbtnCollection.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The insert runs on a worker thread. Any exception, such as a null comment
                    // count or a category id out of int range for parseInt, is printed, and no
                    // success toast appears.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            String collectDate = StrUtil
                                    .getDate();

                            SQLManager sqm = new SQLManager(
                                    context);
                            try {
                                sqm.InsertCollect(tvVideoId,
                                        collectDate,
                                        video.getSubjectTitle(),
                                        video.getVerBigPic(),
                                        collectDate,
                                        video.getUpTime(),
                                        video.getSubjectId(),
                                        0,
                                        (long) video.getCommentNum()
                                                .intValue(),
                                        video.getTypeName(),
                                        video.getDirector(),
                                        video.getMainActor(),
                                        video.getTvYear(),
                                        video.getVcount(),
                                        video.getTotal(),
                                        video.getDes(),
                                        Integer.parseInt(video.getCategoryId().toString()),
                                        video.getVerBigPic());
                                // Posted only after the insert returns, so favourite changes on
                                // the main thread and only on success.
                                mHandler.post(rAfterCollectListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (sqm != null) {
                                    sqm.release();
                                }
                            }
                        }
                    };

                    // Once the id is collected, taps do nothing, even before the listener is
                    // removed.
                    if (favourite.equals("收藏")) {
                        ThreadPoolWrap.getThreadPool()
                                .executeTask(r);
                    }

                }
            });

            imgbtnPlay = (ImageButton) findViewById(R.id.imgbtnPlay);
            imgbtnDownload = (ImageButton) findViewById(R.id.imgbtnPreload);

            // Videos that are not free get no cache button.
            if (video != null && !video.getIsFree()) {
                imgbtnDownload.setVisibility(View.GONE);
            } else {
                imgbtnDownload.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With more than one episode, a picker lists them. A series lists "第n集"
                        // for each episode up to vcount, and a movie lists the part titles in
                        // videoDetailList, which the task at the end of initPage fills.
                        if (video.getVcount().intValue() > 1) {
                            String[] items = null; 
                            if (video.getCategoryId()
                                    .longValue() != Mconst.CATEGORY_MOVIE) {
                                int vcount = video.getVcount()
                                        .intValue();
                                items = new String[vcount];
                                for (int i = 0; i < items.length; i++) {
                                    items[i] = "第" + (i + 1)
                                            + "集";
                                }
                            } else {
                                if (videoDetailList != null
                                        && videoDetailList.size() > 0) {
                                    items = new String[videoDetailList
                                            .size()];
                                    for (int i = 0; i < videoDetailList
                                            .size(); i++) {
                                        items[i] = videoDetailList
                                                .get(i)
                                                .getVideoTitle();
                                    }
                                }

                            }
                            final AlertDialog.Builder builder = new AlertDialog.Builder(
                                    TvseriesDetailActivity.this);
                            builder.setItems(items,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // which is 0-based and beginPreload expects a 1-based
                                            // episode, so the third row caches episode 3.
                                            beginPreload(which + 1);
                                            dialog.dismiss();

                                        }
                                    });
                            builder.setTitle("请选择缓存剧集");
                            builder.show();

                        } else if (video.getVcount()
                                .intValue() == 1) {
                            
                            // Exactly one episode caches it without a picker; a count of 0 or less
                            // does nothing.
                            beginPreload(1);
                        }
                    }
                });
            }

            imgbtnPlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays only when Tools.installApk returns true; a video that is not free goes
                    // through Tools.startApkService with its oms ids, and a free one plays episode
                    // 1 from the start.
                    if (Tools.installApk(TvseriesDetailActivity.this)) {
                        if (!video.getIsFree()) {
                            Tools.startApkService(TvseriesDetailActivity.this,
                                    video.getOmsNodeId(), video.getOmsContentId());
                        } else {
                            startPlay(1, 1, false);
                        }
                    }
                }
            });

            LinearLayout linearLayJi = (LinearLayout) findViewById(R.id.linearLayJi);
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relaLayBtnplay);
            TextView lblVideoJi = (TextView) findViewById(R.id.lblVideoJi);

            // Episode label: total 40 and vcount 32 gives "共40集 更新至32集", total 32 and vcount 32
            // gives "32集(全)", and total 0 gives "更新至32集".
            if (video.getCategoryId().longValue() == Mconst.CATEGORY_TVSERIES) { 
                String StrJi = "";
                if (video.getTotal().intValue() > 0) {
                    try {
                        if (video.getTotal().intValue() == video
                                .getVcount().intValue()) {
                            StrJi = video.getVcount() + "集(全)";
                        } else
                            StrJi = "共" + video.getTotal() + "集 更新至"
                                    + video.getVcount() + "集";
                    } catch (Exception e) {
                        LogUtil.printStackTrace(e);
                    }
                } else
                    StrJi = "更新至" + video.getVcount() + "集";
                lblVideoJi.setText(StrJi);
                lblVideoLength.setText(video.getVcount()
                        + "集");
                // Grid of three cells per row: a new row starts at every index divisible by 3, and
                // the other two cells each follow a spacer. Example: 7 episodes give rows of 3, 3
                // and 1.
                if (video.getVcount().intValue() > 1) {
                    LinearLayout linearLayRow = null;
                    for (int i = 0; i < video.getVcount()
                            .intValue(); i++) {
                        if (i % 3 == 0) {
                            linearLayRow = new LinearLayout(this);
                            linearLayRow.setPadding(0,
                                    10, 0, 10);
                            linearLayJi
                                    .setVisibility(View.VISIBLE);
                            relativeLayout
                                    .setVisibility(View.VISIBLE);
                            linearLayJi.addView(linearLayRow);
                        } else {
                            // The spacer is added before its params are read because addView gives
                            // it default LinearLayout params; on a 480-wide screen it is 7px wide.
                            ImageView imgBlank = new ImageView(
                                    this);
                            imgBlank.setBackgroundResource(R.drawable.transparent);
                            linearLayRow.addView(imgBlank);
                            LinearLayout.LayoutParams imgBlanklp = (LinearLayout.LayoutParams) imgBlank
                                    .getLayoutParams();
                            imgBlanklp.width = screenwidth * 7 / 480;
                            imgBlanklp.height = screenheight * 40 / 800;
                            imgBlank.setLayoutParams(imgBlanklp);
                        }
                        TextView lblJi = new TextView(this);
                        lblJi.setTextColor(Color.GRAY);
                        lblJi.setGravity(Gravity.CENTER);
                        lblJi.setText("第" + (i + 1) + "集");
                        lblJi.setBackgroundResource(R.drawable.lblji_bg);
                        // Copies the loop index so each cell's listener plays its own episode, j +
                        // 1.
                        final int j = i;
                        lblJi.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startPlay(1, j + 1, false);
                            }
                        });

                        linearLayRow.addView(lblJi);

                        LinearLayout.LayoutParams lblJilp = (LinearLayout.LayoutParams) lblJi
                                .getLayoutParams();
                        // On a 480-wide screen each cell is 142px, so a full row is 3*142 + 2*7 =
                        // 440px; height is 50/800 of the screen height.
                        lblJilp.width = screenwidth * 142 / 480;
                        lblJilp.height = screenheight * 50 / 800;

                        lblJi.setLayoutParams(lblJilp);

                    }
                } else {
                    // A single-episode series hides the episode-list heading.
                    TextView lblJujiliebiao = (TextView) findViewById(R.id.lblJujiliebiao);
                    lblJujiliebiao.setVisibility(View.GONE);
                }
            } else if (video.getCategoryId().longValue() == Mconst.CATEGORY_MOVIE
                    && video.getVcount().intValue() > 1) {
                // The cache picker lists these parts' titles.
                tp.executeTask(new Runnable() {
                    public void run() {
                        // Assigned from the worker thread; the cache picker uses whatever list is
                        // present when it is tapped.
                        videoDetailList = VideoUtil.getVideoDetails(
                                video.getSubjectId(), 1, 10, "phone");
                    }
                });
            }
        }

    }

    /**
     * Reads the latest play record on the database pool and always sends the message, even when
     * the record is null; the handler ignores a null record.
     */
    private void getDataFromDB() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                PlayHistoryDeal playHistoryDeal = null;
                try {
                    playHistoryDeal = new PlayHistoryDeal(
                            getApplicationContext());
                    if (playHistoryDeal == null) {
                        return;
                    }

                    PlayHistory playHistoryTemp = playHistoryDeal
                            .getLastPlayHistory(tvVideoId);
                    Message msg = Message.obtain();
                    msg.what = UPDATA_PLAY_HISTORY;
                    msg.obj = playHistoryTemp;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (playHistoryDeal != null) {
                        playHistoryDeal.release();
                    }
                }
            }
        };

        DbThreadPoolWrap.getThreadPool().executeTask(r);
    }

    /**
     * Runs on the main thread from the handler. A record shows the resume panel; with no record
     * the panel is hidden.
     */
    private void updataPlayHistory() {
        try {
            if (playHistory != null) {

                lastPlayJi = playHistory.getPlayOrder();
                oldDuration = playHistory.getOldDuration();
                int isOver = playHistory.getIsover();

                RelativeLayout relaLayPlayedHistory = (RelativeLayout) findViewById(R.id.relaLayPlayedHistory);

                relaLayPlayedHistory.setVisibility(View.VISIBLE);

                imgbtnPlayContinue = (ImageButton) findViewById(R.id.imgbtnPlayContinue);
                // Marked finished only when the last play ended and the series is complete. vCount
                // and total are taken from the video initPage shows.
                if (isOver == 1 && vCount == total) {// 剧集已经看完
                    TextView lblHaskan = (TextView) findViewById(R.id.lblZuixinbofangjilu);
                    lblHaskan.setText("已看完");
                    imgbtnPlayContinue.setVisibility(View.GONE);
                } else {
                    TextView lblPlayedJi = (TextView) findViewById(R.id.lblPlayedJi);
                    // A single-episode title hides the episode label, so only the watched time
                    // shows.
                    if (video.getVcount().intValue() == 1) {
                        lblPlayedJi.setVisibility(View.GONE);
                    } else {
                        lblPlayedJi.setText("第" + lastPlayJi + "集");
                    }

                    TextView lblPlayedTime = (TextView) findViewById(R.id.lblPlayedTime);
                    // Example: oldDuration 754000 ms shows as "已看12:34".
                    lblPlayedTime.setText("已看"
                            + stringForTime(oldDuration));

                    // Resumes lastPlayJi with playFromHistory set, so the player is told to start
                    // from the saved record.
                    imgbtnPlayContinue
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        startPlay(1, lastPlayJi, true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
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
     * ji is the 1-based episode. The task shows the progress dialog, fetches that episode's detail
     * and queues a download only if it has a mobile URL, is not already cached by playId and
     * external storage is mounted. It posts exactly one outcome runnable.
     */
    private void beginPreload(int ji) {
        tp.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    mHandler.post(ralertmypDialog);
                    PreloadDeal preloadDeal = null;
                    try {
                        preloadDeal = new PreloadDeal(context);
                        VideoDetail vd = HttpDataUtil.getVideoDetail(
                                String.valueOf(tvVideoId), ji, "phone");
                        // A null detail makes these calls throw, and the catch reports it as a
                        // network failure.
                        Long playId = vd.getPlayId();
                        String mobileUrl = vd.getMobileUrl();
                        if (mobileUrl != null && mobileUrl.length() > 0) {
                            // Checking by playId keeps the same episode from being queued twice.
                            if (!preloadDeal.hasPreload(playId)) {
                                long fileSize = vd.getFileSize();
                                long timeLength = vd.getTimeLength();
                                // timeLength multiplied by 1000 gives sumDuration, e.g. 2700
                                // becomes 2700000.
                                int sumDuration = (int) timeLength * 1000;
                                String contentTitle = video.getSubjectTitle()
                                        + " " + vd.getVideoTitle();
                                if (Environment.MEDIA_MOUNTED
                                        .equals(Environment
                                                .getExternalStorageState()))// 判断sd卡是否存在
                                {
                                    // The file goes under the app's test video path and is named
                                    // by playId; if the external video path exists as a directory,
                                    // it is used instead.
                                    String localPath = SdCard
                                            .getTestVideoPath(getApplicationContext()) + "/" + playId.toString();
                                    String exVideoPath = SdCard
                                            .getTestExVideoPath();
                                    if (new File(exVideoPath).isDirectory()) {
                                        localPath = exVideoPath + "/"
                                                + playId.toString();
                                    }
                                    preloadDeal.InsertPreLoad(playId,
                                            contentTitle, 0, sumDuration, 0,
                                            (int) fileSize, mobileUrl,
                                            localPath, 0, 1);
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
                        // Any exception from the network call or the database lands here and shows
                        // the network alert.
                        mHandler.post(rPreloadAddNetfail);
                        e.printStackTrace();
                    } finally {
                        try {
                            // The dismiss is posted on every path, after the outcome runnable, so
                            // the result alert stays and the spinner goes.
                            mHandler.post(rDismissmypDialog);
                            if (preloadDeal != null) {
                                preloadDeal.release();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts the activity by its action string, without naming a class.
     */
    private void startNoDisplayPreloadActivty() {
        Intent intent = new Intent("com.privilin.cnrvideo.action.nodisplaypreload");
        startActivityForResult(intent, PRELOAD_REQUEST_CODE);
    }

    /**
     * Must run on the main thread because it builds the dialog; callers reach it through posted
     * runnables.
     */
    private void alertDialog(String msg) {
        try {
            Builder builder = new Builder(this);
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

    /** 启动播放器 */
    public void startPlay(int playType, int ji,
                          boolean playFromHistory) {
        // Repeats the install and free checks for every entry point: play button, episode cells
        // and resume. The subjectId string is parsed as a long, so a non-numeric id throws and the
        // catch prints it without starting anything.
        try {
            if (Tools.installApk(this)) {
                if (!video.getIsFree()) {
                    Tools.startApkService(this, video.getOmsNodeId(), video.getOmsContentId());
                } else {
                    Intent intent = new Intent();
                    intent.setClass(TvseriesDetailActivity.this,
                            MAppPlayer.class);
                    intent.putExtra("tvVideoId", video.getTvVideoId());
                    // The subjectId extra is sent only when the Video has one.
                    if(video.getSubjectId()!=null)
                        intent.putExtra("subjectId", Long.parseLong(video.getSubjectId()));
                    // iparts carries the episode count, and ji the episode to play.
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
     * Example: 3723000 ms is 3723 s, so hours 1, minutes 2, seconds 3 and "1:02:03"; 754000 ms has
     * no hours and gives "12:34".
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Formatter appends to the builder, so it is emptied before each format.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
                    .toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The search key also opens the search screen; the event still goes to super, which
        // decides the return value.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            Intent intent = new Intent("com.privilin.cnrvideo.action.search");
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Dismisses both dialogs before the window goes away; a failing dismiss is ignored so that
        // unregistering and super.onDestroy still run.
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
        // Null only if onCreate failed before creating the receiver.
        if (appactReceiver != null) {
            unregisterReceiver(appactReceiver);
        }
        super.onDestroy();
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can change
     * progressBarWaiting directly.
     */
    public class AppactReceiver extends
            BroadcastReceiver {
        /**
         * Last code received; -1 also stands for a broadcast without the extra.
         */
        private int ErrorCode = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            ErrorCode = intent.getIntExtra("Cmv_ErrorCode", -1);
            Log.d("System.out", "错误代码" + ErrorCode);
            // Code 1 shows the spinner, and codes 2, 3 and 4 hide it without a message. Every
            // other code, including -1, hides it and shows the code in a toast.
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
            // Each received code is passed to StatUtil.feelog, whatever branch ran.
            StatUtil.feelog("", ErrorCode + "");
        }
    }

}
