/*
 * Plays a video full screen with a MediaPlayer drawn on a SurfaceView. A popup controller offers
 * play and pause, 15-second steps, seeking, volume, an episode list, favourites, sharing and
 * adding to a download queue. Loading starts when the surface is created: prepareStartPlayVideo
 * resolves the stream address on a worker thread and posts START_PLAY to mHandler; StartplayVedio
 * then calls prepareAsync off the UI thread, and the prepared listener hands off to
 * rAftercurrentPlayerPreparedListener, which starts playback and seeks to any resume point. A
 * polling thread copies the player position into currentPosition once a second and posts the bar
 * update to the UI thread; clearing bsetPregress ends it. Boolean fields such as
 * bpausePlayerInThread or brReleaseResoures mark work already running on a thread, so that work is
 * not started twice.
 */
package com.privilin.cnrvideo.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.cnrvideo.PreloadActivity;
import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.WapForbiddenActivity;
import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.dba.PlayHistoryDeal;
import com.privilin.cnrvideo.dba.PreloadDeal;
import com.privilin.cnrvideo.dba.SQLManager;
import com.privilin.cnrvideo.httputil.HttpDataUtil;
import com.privilin.cnrvideo.httputil.StatUtil;
import com.privilin.cnrvideo.httputil.VideoUtil;
import com.privilin.cnrvideo.model.PlayHistory;
import com.privilin.cnrvideo.model.Video;
import com.privilin.cnrvideo.model.VideoDetail;
import com.privilin.cnrvideo.util.DbThreadPoolWrap;
import com.privilin.cnrvideo.util.DialogTools;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.NetTools;
import com.privilin.cnrvideo.util.NetworkInfoObservable;
import com.privilin.cnrvideo.util.SdCard;
import com.privilin.cnrvideo.util.StrUtil;
import com.privilin.cnrvideo.util.ThreadPoolWrap;
import com.privilin.cnrvideo.views.VideoPlayControllerPopupWindow;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class MAppPlayer extends WapForbiddenActivity implements Observer {

    /**
     * Intent extra holding a millisecond position to resume at; it is read into
     * mPositionWhenChangeDifinition and applied by the prepared runnable only when no needSeek
     * seek is pending.
     */
    private static final String INTENT_EXTRA_CURRENT_POSITION = "CurrentPosition";
    /**
     * Message codes handled by mHandler; every handler case does nothing once hasDestory is set.
     */
    private static final int SHOW_PROGRESS = 1;
    private static final int START_PLAY = 2;
    private static final int INITPLAYER = 6;
    private static final int PRELOAD_REQUEST_CODE = 2;

    /**
     * Range of the progress bar: progress is the position in thousandths of sumDuration, so 150000
     * ms of 600000 ms shows as 250.
     */
    private static final int PROCESS_MAX = 1000;

    /**
     * Progress dialog shown while a download-queue entry is added; ralertmypDialog replaces any
     * earlier one and rDismissmypDialog clears it.
     */
    private Dialog dialog;
    /**
     * Last result dialog built by alertDialog.
     */
    private Dialog dialog2;
    /**
     * Zeroed on every episode change so the next episode does not reuse the start offset.
     */
    private int startSeconds = 0;
    /**
     * Stream volume saved when the volume button mutes and restored on the next press; 0 means the
     * next press restores the maximum.
     */
    private int recordVolum;
    private AudioManager mAudioManager = null;
    private int maxVolume = 0;
    private int currentVolume = 0;
    private SeekBar seekBarVolume = null;

    private String TAG = "MSohuPlayer";
    /**
     * Source kind from the intent: 0 plays the given url, 1 looks the video up by ids, 2 plays a
     * passed VideoDetail; 5 copies the ids out of a passed detail and becomes 1 when that detail
     * is present.
     */
    private int playerType = 1;
    private String videoTitle = "";
    /**
     * url is the address from the intent or the detail; realUrl is the one handed to
     * setDataSource, resolved through HttpDataUtil.getRealUrl except for type 0 plays whose
     * subjectId is 9.
     */
    private String url = "";
    private String realUrl = "";

    /**
     * Length in milliseconds; first derived from the detail's time length times 1000, then
     * replaced by the player's getDuration once prepared.
     */
    private int sumDuration = 0;

    /**
     * Last known position in ms, written by the polling thread, the step buttons and the history
     * lookup; it is the seek target whenever needSeek is set.
     */
    private int currentPosition = 0;
    /**
     * Position at the last history save; onStop skips the save when the position has not moved
     * since.
     */
    private int lastSavedPosition = 0;
    /**
     * Loaded from a history record and written back with it unchanged.
     */
    private int currentMili = 0;

    /**
     * Subject, series and item ids; playId and vd are cleared on episode change so
     * prepareStartPlayVideo fetches the new episode by tvVideoId and ji.
     */
    private Long subjectId = 0L;
    private Long tvVideoId;
    private Long playId;

    /**
     * Episode count; completion moves on while ji < iparts and the episode list has iparts rows.
     */
    private int iparts = 1;
    /**
     * 1-based number of the episode playing.
     */
    private int ji = 1;

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    /**
     * Set once the prepared runnable has run; a re-created surface then reloads with a seek
     * instead of a full lookup.
     */
    private boolean hasBegin = false;
    /**
     * Asks the prepared runnable to seek to currentPosition; set by history resume, the start
     * offset, error retries and surface re-creation, and cleared after use.
     */
    private boolean needSeek = false;
    /**
     * Set first in onDestroy so queued messages do nothing and a late onPrepared only releases the
     * player.
     */
    private boolean hasDestory = false;
    /**
     * Whether start or pause was last applied; the start and pause threads check it so neither
     * call is repeated.
     */
    private boolean isplaying = false;
    /**
     * True when the user paused by the button; kept across saved state so a reload pauses again,
     * and it stops audio-focus gain from resuming.
     */
    private boolean ibtnOnclick_Pause = false;
    /**
     * When set, the load reads the stored position for playId and seeks to it.
     */
    private boolean playFromHistory = false;
    /**
     * Stored in history; set to 1 only when the last episode completes.
     */
    private int isover = 0;
    /**
     * Target in ms computed while the seek bar is dragged and applied on release.
     */
    private long newPosition = 0;

    /**
     * Fitted video size from getSuitableSize; the screen sizes are swapped there so the width is
     * the longer side.
     */
    private int suitableWidth;
    private int suitableHeight;
    private int screenwidth;
    private int screenheight;
    /**
     * The player is created whenever it is null, and releaseResoures nulls it, so code using it
     * checks for null first.
     */
    private SurfaceView currentSurfaceView = null;
    private MediaPlayer currentMediaPlayer = null;

    /**
     * Wall-clock start used for watch-time statistics; set when a load starts and, if still 0,
     * when the time is reported.
     */
    private Long startMillis = 0l;
    /**
     * False from each load until the prepared runnable starts playback; rForceClose, the step
     * buttons, drag release and screen events check it.
     */
    private boolean isStart = false;

    /**
     * Set while a seek is outstanding so the step buttons and drag release do not issue another;
     * cleared by a start and by a seek completion whose target did not move.
     */
    private boolean isSeeking = false;
    private LinearLayout linearLayBgVideo;
    private RelativeLayout relaLayFoot;
    private RelativeLayout relaLayTop;
    private TextView lblVideoTitle;
    private ImageButton imgbtnPlay;
    private ImageButton imgbtnGoStep;
    private ImageButton imgbtnBackStep;
    private ImageButton imgbtnCollection;
    private ImageButton imgbtnDownload;
    private ImageButton imgbtnShare;
    private ImageButton imgbtnVolume;

    private LinearLayout pannelLinearLayout;
    private TextView mCurrentTime;
    private TextView mEndTime;
    /**
     * Buffered percent from the buffering listener, shown as secondary progress: 40 maps to 400 of
     * 1000.
     */
    private int mCurrentBufferPercentage;
    /**
     * Shared by stringForTime, which clears it before each format.
     */
    private StringBuilder mFormatBuilder;

    private Formatter mFormatter;
    /**
     * Follows the screen broadcasts; if playback becomes ready while this is false, the player is
     * paused at once.
     */
    private boolean isScreenOn = true;

    private ImageButton imgbtn_juji;
    private ListView list_juji;
    private LinearLayout linearlayJu;

    /**
     * Pool for favourites and preload work; history writes go to DbThreadPoolWrap instead.
     */
    private ThreadPoolWrap tp = ThreadPoolWrap.getThreadPool();

    /**
     * Runs on the thread that created the activity, so worker threads post here to touch views or
     * restart loading.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    if (!hasDestory)
                        setProgress();
                    break;

                case START_PLAY:
                    if (!hasDestory)
                        StartplayVedio();
                    break;
                case INITPLAYER:
                    if (!hasDestory)
                        initCurrentMediaPlayer();
                    break;
            }
        }
    };
    /**
     * Two minutes, 120000 ms; rForceClose is re-armed with this delay on each load and acts only
     * if playback has not started.
     */
    private long timeOut = 2 * 60 * 1000;

    /**
     * Registers receivers, takes audio focus, builds the controller popup and reads the source
     * from the intent; loading itself waits for surfaceCreated. Any exception is printed and
     * leaves the screen partly set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            LogUtil.i(TAG, "onCreate");
            super.onCreate(savedInstanceState);
            // Volume broadcasts keep the volume bar in step with the hardware keys and keep the
            // controller visible longer.
            registerReceiver(mVolumeChangedReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // A failure here is ignored; onDestroy also ignores failures when unregistering.
            try {
                registerReceiver(screenStatusReceiver, filter);
            } catch (Exception e) {

            }

            setContentView(R.layout.msohuplayer);

            isStart = false;
            // Started before any load so a stalled start is noticed; each later load cancels and
            // re-posts it.
            mHandler.postDelayed(rForceClose, timeOut);

            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Focus changes reach mAudioFocusChangeListener, which pauses on transient loss and
            // resumes on gain; focus is abandoned in onDestroy.
            mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            screenwidth = display.getWidth();
            screenheight = display.getHeight();
            // The popup is sized for landscape whatever the current orientation: a 720 by 1280
            // display gives a 1280 by 720 popup.
            mPopup = new VideoPlayControllerPopupWindow(this, Math.max(screenwidth, screenheight), Math.min(screenwidth,
                    screenheight));
            LogUtil.i(TAG, "screenWidth:" + screenwidth + "|" + "screenheight:" + screenheight);

            linearLayBgVideo = (LinearLayout) findViewById(R.id.linearLayBgVideo);
            // Tapping the popup's blank area hides the controls; tapping the surface shows them.
            mPopup.mRoot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideSeekBar();
                }
            });

            relaLayFoot = (RelativeLayout) mPopup.mRoot.findViewById(R.id.relaLayFoot);
            relaLayTop = (RelativeLayout) mPopup.mRoot.findViewById(R.id.relaLayTop);
            linearlayJu = (LinearLayout) mPopup.mRoot.findViewById(R.id.linearlayJu);
            pannelLinearLayout = (LinearLayout) mPopup.mRoot.findViewById(R.id.action_tv);
            list_juji = (ListView) mPopup.mRoot.findViewById(R.id.play_list);
            seekBarVolume = (SeekBar) mPopup.mRoot.findViewById(R.id.seekBarVolume);
            seekBarVolume.setThumbOffset(4);
            imgbtnVolume = (ImageButton) mPopup.mRoot.findViewById(R.id.imgbtnVolume);
            // Toggles mute: a nonzero volume is saved and set to 0; at 0 the saved volume comes
            // back, or the maximum when nothing was saved, for example after dragging the bar to
            // 0.
            imgbtnVolume.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (currentVolume > 0) {
                        // mute and remember the previous volume
                        recordVolum = currentVolume;
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                        seekBarVolume.setProgress(0);
                        imgbtnVolume.setBackgroundResource(R.drawable.volume_no);
                    } else {
                        if (recordVolum > 0) {
                            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, recordVolum, 0);
                            seekBarVolume.setProgress(recordVolum);
                        } else {
                            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                            seekBarVolume.setProgress(mAudioManager
                                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                        }
                        imgbtnVolume.setBackgroundResource(R.drawable.volume_button_normal_bg);
                    }
                }
            });

            Intent thisIntent = getIntent();
            // Extras depend on playerType; missing extras leave the defaults, and other types read
            // nothing here.
            mPositionWhenChangeDifinition = thisIntent.getIntExtra(INTENT_EXTRA_CURRENT_POSITION, 0);
            playerType = thisIntent.getIntExtra("playerType", 1);
            LogUtil.i("09272", "playerType:" + playerType);
            // A direct url and title; no VideoDetail is loaded, so history and favourites use
            // these fields.
            if (playerType == 0) {

                url = thisIntent.getStringExtra("url");
                videoTitle = thisIntent.getStringExtra("videoTitle");
                playId = thisIntent.getLongExtra("playId", 0L);
                subjectId = thisIntent.getLongExtra("subjectId", 0L);
            } else if (playerType == 1) {
                tvVideoId = thisIntent.getLongExtra("tvVideoId", 0L);
                subjectId = thisIntent.getLongExtra("subjectId", 0L);
                playId = thisIntent.getLongExtra("playId", 0L);
                iparts = thisIntent.getIntExtra("iparts", 1);
                ji = thisIntent.getIntExtra("ji", 1);
                // The "t" extra is a start offset in seconds; StartplayVedio multiplies it by 1000.
                startSeconds = thisIntent.getIntExtra("t", 0);
                LogUtil.i("0909", tvVideoId + "|" + subjectId + "|" + playId + "|" + iparts + "|" + ji + "|" + startSeconds);

            } else if (playerType == 2) {
                // The detail comes whole; prepareStartPlayVideo takes the url, title and duration
                // from it.
                vd = (VideoDetail) thisIntent.getSerializableExtra("videoDetail");
                iparts = 1;
                ji = 1;
            } else if (playerType == 5) {
                iparts = thisIntent.getIntExtra("iparts", 1);
                sumDuration = thisIntent.getIntExtra("sumDuration", 0);
                vd = (VideoDetail) thisIntent.getSerializableExtra("videoDetail");
                if (vd != null) {
                    ji = vd.getPlayOrder();
                    tvVideoId = vd.getTvVideoId();
                    subjectId = vd.getDetailsubjectId();
                    playId = vd.getPlayId();
                    startSeconds = 0;
                    playerType = 1;
                }
                LogUtil.i("0909", tvVideoId + "|" + subjectId + "|" + playId + "|" + iparts + "|" + ji + "|" + startSeconds);

            }
            // Read for every type, but only type 1 loads and type 0 loads with subjectId 9 look at
            // it.
            playFromHistory = thisIntent.getBooleanExtra("playFromHistory", false);

            // The video size starts as the screen size; the size listener refits only when the
            // reported size differs.
            mVideoWidth = screenwidth;
            mVideoHeight = screenheight;
            suitableWidth = screenwidth;
            suitableHeight = screenheight;

            currentSurfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
            // surfaceCreated starts loading and surfaceDestroyed releases the player; the
            // push-buffers type is what MediaPlayer output needed on older Android versions.
            currentSurfaceView.getHolder().addCallback(SurfaceCallback1);
            currentSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            currentSurfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the controls only when hidden; they hide on a popup tap or after five
                    // seconds.
                    if (!mPopup.isShowing()) {
                        showSeekBar();
                    }
                }
            });

            mCurrentTime = (TextView) mPopup.mRoot.findViewById(R.id.mCurrentTime);
            mEndTime = (TextView) mPopup.mRoot.findViewById(R.id.mEndTime);
            lblVideoTitle = (TextView) mPopup.mRoot.findViewById(R.id.lblVideoTitle);
            imgbtnPlay = (ImageButton) mPopup.mRoot.findViewById(R.id.imgbtnPlay);
            imgbtnGoStep = (ImageButton) mPopup.mRoot.findViewById(R.id.imgbtnGoStep);
            imgbtnBackStep = (ImageButton) mPopup.mRoot.findViewById(R.id.imgbtnBackStep);

            imgbtn_juji = (ImageButton) mPopup.mRoot.findViewById(R.id.cnr_juji);
            imgbtnCollection = (ImageButton) mPopup.mRoot.findViewById(R.id.collection_tv);
            imgbtnDownload = (ImageButton) mPopup.mRoot.findViewById(R.id.download_tv);
            imgbtnShare = (ImageButton) mPopup.mRoot.findViewById(R.id.share_tv);

            MyOnClickListener myOnClickListener = new MyOnClickListener();
            imgbtnCollection.setOnClickListener(myOnClickListener);
            imgbtnDownload.setOnClickListener(myOnClickListener);
            imgbtnShare.setOnClickListener(emailListener);
            imgbtnPlay.setOnClickListener(myOnClickListener);
            imgbtnGoStep.setOnClickListener(myOnClickListener);
            imgbtnBackStep.setOnClickListener(myOnClickListener);

            // Progress runs from 0 to PROCESS_MAX; onProgressChanged and rRunSetProgress convert
            // to and from milliseconds.
            mProgress = (SeekBar) mPopup.mRoot.findViewById(R.id.seekBar);
            if (mProgress != null) {

                mProgress.setMax(PROCESS_MAX);
                if (mProgress instanceof SeekBar) {
                    SeekBar seeker = mProgress;
                    seeker.setThumbOffset(4);
                    seeker.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
                    // Any touch on the bar postpones the auto-hide by five seconds; returning
                    // false lets the bar still handle the drag.
                    seeker.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            mHandler.removeCallbacks(rHideSeekBar);
                            mHandler.postDelayed(rHideSeekBar, 5000);
                            return false;
                        }
                    });
                }
            }
            // The formatter writes into mFormatBuilder using the default locale.
            mFormatBuilder = new StringBuilder();
            mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

            initVolumeBar();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Formats a time as unpadded hour and two-digit minutes, for example 9:05.
     */
    public static final DateFormat DF = new SimpleDateFormat("H:mm");

    /**
     * Wires the episode button and fills the list; called after each StartplayVedio so the list
     * follows iparts, which a type 1 load can update from the subject.
     */
    private void initJu() {
        imgbtn_juji.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    mHandler.removeCallbacks(rHideSeekBar);
                    mHandler.postDelayed(rHideSeekBar, 5000);
                    // While the episode list is open the auto-hide is cancelled; closing it re-arms
                    // the timer.
                    if (linearlayJu.getVisibility() == View.INVISIBLE) {
                        linearlayJu.setVisibility(View.VISIBLE);
                        mHandler.removeCallbacks(rHideSeekBar);
                    } else {
                        linearlayJu.setVisibility(View.INVISIBLE);
                        mHandler.postDelayed(rHideSeekBar, 5000);
                    }
                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                } catch (Error er) {
                    LogUtil.printStackTrace(er);
                }

            }
        });
        // With one episode or fewer the button is disabled and greyed and the list stays hidden.
        try {
            if (iparts > 1) {
                MyAdapter myAdapter = new MyAdapter(this);
                list_juji.setAdapter(myAdapter);
            } else {
                imgbtn_juji.setClickable(false);
                imgbtn_juji.setBackgroundResource(R.drawable.btn_juji_noclick);
                linearlayJu.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }

    }

    /**
     * Only the user's pause choice is saved; the prepared runnable reads it back to pause again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.i(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putBoolean("isPause", ibtnOnclick_Pause);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            ibtnOnclick_Pause = savedInstanceState.getBoolean("isPause");
        }
    }

    @Override
    protected void onRestart() {
        LogUtil.i(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        LogUtil.i(TAG, "onResume");
        super.onResume();
    }

    /**
     * Saves history when the position has changed since the last save, then stops the network
     * listening started in onStart.
     */
    @Override
    protected void onStop() {
        try {
            if (lastSavedPosition != currentPosition) {
                savePlayHistory();
                lastSavedPosition = currentPosition;
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        try {
            // Observing restarts in onStart, so no network dialog comes up while the activity is
            // stopped.
            NetworkInfoObservable.getInstance().deleteObserver(this);
            unregisterReceiver(NetworkInfoObservable.getInstance().getNetEventReceiver());
        } catch (Exception e) {
        }

        super.onStop();
    }

    @Override
    protected void onPause() {
        LogUtil.i(TAG, "onPause");
        super.onPause();
    }

    /**
     * Pauses only after playback has started and while the button shows playing (tag "0"),
     * switches the button to paused and shows the controls; ibtnOnclick_Pause is left alone so
     * regaining audio focus can resume.
     */
    private void pauseThePlayer() {
        if (isStart && currentMediaPlayer != null && imgbtnPlay != null) {
            if (imgbtnPlay.getTag() != null && "0".equals(imgbtnPlay.getTag())) {
                if (!bpausePlayerInThread) {
                    pausePlayerInThread();
                    imgbtnPlay.setBackgroundResource(R.drawable.bofangqiplay);
                    imgbtnPlay.setTag("1");
                    mHandler.post(rShowSeekBar);

                }
            }
        }
    }

    /**
     * Creates the player and attaches the surface and listeners; called lazily from the load
     * threads whenever currentMediaPlayer is null, and for INITPLAYER. The seekTo override only
     * logs before seeking.
     */
    private void initCurrentMediaPlayer() {
        try {
            currentMediaPlayer = new MediaPlayer() {
                @Override
                public void seekTo(int msec) throws IllegalStateException {
                    Log.i("sohuvideo", "msec: " + msec + " isplaying: " + isplaying);
                    super.seekTo(msec);
                }
            };
            currentMediaPlayer.setOnErrorListener(mOnErrorListener);
            currentMediaPlayer.setDisplay(currentSurfaceView.getHolder());
            currentMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            currentMediaPlayer.setOnBufferingUpdateListener(mCurrentOnBufferingListener);
            currentMediaPlayer.setOnCompletionListener(myOnCompletionListener);
            currentMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            currentMediaPlayer.setOnPreparedListener(currentPlayerPreparedListener);
            currentMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListenerCurrent);
            // Keeps the screen on while playing through the surface holder.
            currentMediaPlayer.setScreenOnWhilePlaying(true);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }

    }

    /**
     * True while a pause thread runs; callers skip starting another.
     */
    private boolean bpausePlayerInThread = false;

    /**
     * Pause runs on its own thread; clearing bsetPregress first ends the polling loop so the
     * position is not read after the pause. Resuming goes through startPlayerInThread.
     */
    private void pausePlayerInThread() {
        bsetPregress = false;
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    bpausePlayerInThread = true;
                    // pause is called only while isplaying says playing, so a second pause is
                    // skipped.
                    if (currentMediaPlayer != null) {
                        if (isplaying) {
                            LogUtil.f("", "video pause realUrl[" + realUrl + "]");
                            currentMediaPlayer.pause();
                            isplaying = false;
                        }
                    }
                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                } catch (Error er) {
                    LogUtil.printStackTrace(er);
                } finally {
                    bpausePlayerInThread = false;
                }
            }
        };
        t.start();

    }

    /**
     * True while a start thread runs; the play button skips starting another.
     */
    private boolean bstartPlayerInThread = false;

    /**
     * Starts on a worker thread only if not already playing, then sends SHOW_PROGRESS so
     * setProgress starts polling again after pause stopped it.
     */
    private void startPlayerInThread() {
        bsetPregress = false;
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    bstartPlayerInThread = true;
                    if (currentMediaPlayer != null) {
                        if (!isplaying) {
                            currentMediaPlayer.start();

                            isSeeking = false;
                            isplaying = true;
                            Message msg = mHandler.obtainMessage(SHOW_PROGRESS);
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                } catch (Error er) {
                    LogUtil.printStackTrace(er);
                } finally {
                    bstartPlayerInThread = false;
                }
            }
        };
        t.start();
    }

    /**
     * Tears down in order: hasDestory first so pending messages become no-ops, then queued
     * messages and timers, the popup, a pause and a release on worker threads, a final report, the
     * receivers and audio focus.
     */
    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        hasDestory = true;
        try {
            mHandler.removeMessages(5);
            bsetPregress = false;
            mHandler.removeMessages(START_PLAY);
            mHandler.removeMessages(INITPLAYER);
            mHandler.removeCallbacks(rHideSeekBar);
            mHandler.removeCallbacks(rForceClose);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }

        hideSeekBar();
        mPopup = null;

        // Pause and release each run on a separate thread; each is skipped when one is already
        // running.
        if (!bpausePlayerInThread) {
            LogUtil.f("", "video pause onDestroy realUrl[" + realUrl + "]");
            pausePlayerInThread();
        }
        if (currentMediaPlayer != null) {
            if (!brReleaseResoures) {
                Thread tRelease = new Thread(rReleaseResoures);
                tRelease.start();
            }
        }

        LogUtil.i("currentPosition", "currentPosition:" + currentPosition);

        // Reports only when a VideoDetail is loaded; type 0 plays never load one.
        if (vd != null) {
            Runnable t = new Runnable() {

                @Override
                public void run() {
                    try {

                        // Sent only when Mconst.user is set; the position goes in seconds, so
                        // 93500 ms is sent as "93", with the subject id when known and the series
                        // id otherwise.
                        if (Mconst.user != null) {
                            if (subjectId != null && subjectId != 0) {
                                HttpDataUtil.sendCloudPlay(Mconst.user.getId().toString(), vd.getPlayId().toString(),
                                        subjectId.toString(), String.valueOf(currentPosition / 1000));
                            } else {
                                HttpDataUtil.sendCloudPlay(Mconst.user.getId().toString(), vd.getPlayId().toString(),
                                        vd.getTvVideoId().toString(), String.valueOf(currentPosition / 1000));
                            }

                        }
                        // If no load ever started, startMillis is set now so the reported watch
                        // time is about 0 rather than time since the epoch.
                        if (startMillis == 0) {
                            startMillis = System.currentTimeMillis();
                        }
                        StatUtil.submitVV(MAppPlayer.this, "video stoped", "done", vd.getPlayId(),
                                System.currentTimeMillis() - startMillis, TAG);
                        StatUtil.tStatVideo(MAppPlayer.this, vd.getPlayId(), System.currentTimeMillis() - startMillis, "6",
                                "0", vd.getTvVideoId().toString());

                    } catch (Exception e) {
                        LogUtil.printStackTrace(e);
                    } catch (Error er) {
                        LogUtil.printStackTrace(er);
                    }
                }
            };
            ThreadPoolWrap.getThreadPool().executeTask(t);
        }

        try {
            unregisterReceiver(mVolumeChangedReceiver);
            unregisterReceiver(screenStatusReceiver);
        } catch (Exception e) {

        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            mAudioManager = null;
        }
        super.onDestroy();
    }

    /**
     * Writes the position on the database pool, updating the row for playId if one exists and
     * inserting otherwise. With a detail it passes currentPosition and, while the player exists,
     * the player's live position; without one it only saves type 0 plays whose subjectId is 9.
     */
    private void savePlayHistory() {
        Runnable t = new Runnable() {
            @Override
            public void run() {
                PlayHistoryDeal playHistoryDeal = null;
                if (vd != null) {
                    try {
                        playHistoryDeal = new PlayHistoryDeal(MAppPlayer.this);
                        if (playHistoryDeal.hasPlayedJi(playId)) {
                            playHistoryDeal.updatePlayHistory(playId, tvVideoId, ji, 0, currentPosition,
                                    currentMediaPlayer != null ? currentMediaPlayer.getCurrentPosition()
                                            : currentPosition, currentMili, isover, vd.getVideoTitle(), "", 0);
                        } else {
                            playHistoryDeal.InsertPlayHistory(playId, tvVideoId, ji, 0, currentPosition,
                                    currentMediaPlayer != null ? currentMediaPlayer.getCurrentPosition()
                                            : currentPosition, currentMili, isover, vd.getVideoTitle(), "", 0, ""
                                            + subjectId);
                        }
                    } catch (Exception e) {
                        LogUtil.printStackTrace(e);
                    } catch (Error e) {
                        LogUtil.printStackTrace(e);
                    } finally {
                        // Released in finally so the helper is let go even when the write throws.
                        if (playHistoryDeal != null)
                            playHistoryDeal.release();
                    }
                } else if (playerType == 0 && subjectId == 9l) {
                    playHistoryDeal = new PlayHistoryDeal(MAppPlayer.this);
                    if (playHistoryDeal.hasPlayedJi(playId)) {
                        playHistoryDeal.updatePlayHistory(playId, tvVideoId, ji, 0, currentPosition, currentPosition,
                                currentMili, isover, videoTitle, url, 0);
                    } else {
                        playHistoryDeal.InsertPlayHistory(playId, tvVideoId, ji, 0, currentPosition, currentPosition,
                                currentMili, isover, videoTitle, url, 0, "" + subjectId);
                    }
                    playHistoryDeal.release();
                }
            }
        };
        DbThreadPoolWrap.getThreadPool().executeTask(t);
    }

    private boolean breStartplayVedio = false;

    /**
     * Reloads realUrl into the existing or a new player without resolving it again; used for error
     * retries, the retry dialog and a re-created surface, where needSeek is set so playback
     * resumes at currentPosition. The guard is cleared right after the worker starts, so it only
     * blocks re-entry during this call.
     */
    public void reStartplayVedio() {
        if (!breStartplayVedio) {
            breStartplayVedio = true;
            LogUtil.i(TAG, "reStartplayVedio");
            try {
                mHandler.removeCallbacks(rForceClose);
                isStart = false;
                mHandler.postDelayed(rForceClose, timeOut);
                bsetPregress = false;
                // The popup closes and the loading cover shows; touches are ignored until the
                // cover hides after the seek or when the prepared runnable posts
                // rlinearLayBgVideoGone.
                mPopup.dismiss();
                linearLayBgVideo.setVisibility(View.VISIBLE);
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // An error retry may have released the player, so it is created here
                            // when needed.
                            if (currentMediaPlayer == null) {
                                initCurrentMediaPlayer();
                            }
                            // reset returns the player to idle so setDataSource is accepted
                            // whether it was prepared, playing or in error.
                            currentMediaPlayer.reset();
                            currentMediaPlayer.setDataSource(realUrl);
                            LogUtil.i("prepare", "before");
                            currentMediaPlayer.prepareAsync();

                            LogUtil.i("prepare", "after");
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.printStackTrace(e);
                            mHandler.post(rShowNetProblem);
                        }
                    }
                });
                thread.start();

                // Shows the playing state now; the prepared runnable pauses again if the user had
                // paused.
                imgbtnPlay.setBackgroundResource(R.drawable.bofangqipause);
                imgbtnPlay.setTag("0");
            } catch (Exception ex) {
                showNetProblem(ex);
                ex.printStackTrace();
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }
            breStartplayVedio = false;
        }
    }

    private boolean bStartplayVedio = false;

    /**
     * Runs on the UI thread through START_PLAY once realUrl is resolved; for each type it sets the
     * title and hands reset, setDataSource and prepareAsync to a worker thread, then wires the
     * episode list. For types 0 and 1 an empty url shows the not-ready dialog instead.
     */
    public void StartplayVedio() {
        if (!bStartplayVedio) {
            bStartplayVedio = true;
            LogUtil.i(TAG, "StartplayVedio");
            // Re-arms the start timeout for this load; isStart stays false until playback starts.
            mHandler.removeCallbacks(rForceClose);
            isStart = false;
            mHandler.postDelayed(rForceClose, timeOut);
            try {

                if (playerType == 0) {
                    // Type 0 starts without closing the popup or showing the cover.
                    if (url.length() > 0) {
                        lblVideoTitle.setText(videoTitle);
                        bsetPregress = false;
                        Thread thread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (currentMediaPlayer == null) {
                                        initCurrentMediaPlayer();
                                    }
                                    currentMediaPlayer.reset();
                                    currentMediaPlayer.setDataSource(realUrl);
                                    LogUtil.i("1017", "realUrl:" + realUrl);
                                    LogUtil.i("prepare", "before");
                                    // prepareAsync returns at once; the prepared listener carries
                                    // on, and playback errors come through the error listener.
                                    currentMediaPlayer.prepareAsync();
                                    LogUtil.i("prepare", "after");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtil.printStackTrace(e);
                                    mHandler.post(rShowNetProblem);

                                } catch (Error er) {
                                    LogUtil.printStackTrace(er);
                                }
                            }
                        });
                        thread.start();
                        // The watch-time clock starts at load, so reported time includes
                        // buffering.
                        startMillis = System.currentTimeMillis();

                    } else {
                        showZhuanmaProblem();
                    }
                } else if (playerType == 1) {
                    mPopup.dismiss();
                    linearLayBgVideo.setVisibility(View.VISIBLE);
                    if (url.length() > 0) {
                        // Type 1 needs vd here; prepareStartPlayVideo posts START_PLAY for type 1
                        // only after vd is set.
                        lblVideoTitle.setText(vd.getVideoTitle());
                        bsetPregress = false;
                        // startSeconds is the start offset in seconds: 90 gives a resume at 90000
                        // ms, applied by the prepared runnable because needSeek is set.
                        if (startSeconds != 0) {
                            currentPosition = startSeconds * 1000;

                            needSeek = true;
                        }
                        Thread thread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (currentMediaPlayer == null) {
                                        initCurrentMediaPlayer();
                                    }
                                    currentMediaPlayer.reset();
                                    currentMediaPlayer.setDataSource(realUrl);
                                    LogUtil.i("prepare", "before asyn");
                                    currentMediaPlayer.prepareAsync();
                                    LogUtil.i("prepare", "after asyn");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtil.printStackTrace(e);
                                    mHandler.post(rShowNetProblem);

                                } catch (Error er) {
                                    LogUtil.printStackTrace(er);
                                }

                            }
                        });
                        thread.start();
                        startMillis = System.currentTimeMillis();

                    } else {
                        showZhuanmaProblem();
                    }
                } else if (playerType == 2) {
                    lblVideoTitle.setText(videoTitle);
                    bsetPregress = false;
                    // Type 2 always starts from 0, with no history lookup or start offset.
                    currentPosition = 0;
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (currentMediaPlayer == null) {
                                    initCurrentMediaPlayer();
                                }
                                currentMediaPlayer.reset();
                                currentMediaPlayer.setDataSource(realUrl);
                                LogUtil.i("prepare", "before");
                                currentMediaPlayer.prepareAsync();
                                LogUtil.i("prepare", "after");

                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.printStackTrace(e);
                                mHandler.post(rShowNetProblem);

                            } catch (Error er) {
                                LogUtil.printStackTrace(er);
                            }

                        }
                    });
                    thread.start();
                    startMillis = System.currentTimeMillis();

                }
                // Called for every type, even when the load did not start.
                initJu();

            } catch (Exception ex) {
                if (ex.getClass().getSimpleName().equals("SocketException"))
                    showNetProblem(ex);
                else if (ex.getClass().getSimpleName().equals("JSONException"))
                    showJsonProblem();
                else
                    showNetProblem(ex);
                ex.printStackTrace();
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }
            bStartplayVedio = false;
        }
    }

    /**
     * Lets worker threads report a failed load on the UI thread; the handler only writes a log
     * line.
     */
    private Runnable rShowNetProblem = new Runnable() {
        @Override
        public void run() {
            try {
                showNetProblem(new Exception("rShowNetProblem"));
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }
        }
    };

    /**
     * Releases the player on a worker thread and shows a dialog that cannot be cancelled; its one
     * button dismisses it and finishes the activity.
     */
    private void showProblem(String title, String content) {
        try {
            if (currentMediaPlayer != null) {
                if (!brReleaseResoures) {
                    Thread tRelease = new Thread(rReleaseResoures);
                    tRelease.start();
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(MAppPlayer.this);
            builder.setTitle(title);
            builder.setCancelable(false);
            builder.setMessage(content);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            LogUtil.printStackTrace(e);
                        }
                        try {
                            finish();
                        } catch (Exception e) {
                            LogUtil.printStackTrace(e);
                        }
                    } catch (Error er) {
                        LogUtil.printStackTrace(er);
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }

    }

    /**
     * Posted when loading the detail throws JSONException.
     */
    private Runnable rShowNoVideoProblem = new Runnable() {
        @Override
        public void run() {
            try {
                showProblem("对不起", "该视频源已失效");
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }
        }
    };
    /**
     * Retries since the last retry dialog; reset only when that dialog appears.
     */
    private int errorcount = 0;

    /**
     * While the network is up, the first three errors each retry at the current position and the
     * fourth shows the retry dialog and resets the count, so errors 1 to 3 retry, 4 asks, 5 to 7
     * retry again. With no network nothing happens here; update() shows the dialog when the
     * network goes away.
     */
    private void dealError() {
        try {
            if (NetTools.checkNetworkAvalible(MAppPlayer.this)) {

                // retry a few times before asking the user
                if (errorcount < 3) {
                    errorcount++;
                    needSeek = true;
                    reStartplayVedio();
                } else {
                    errorcount = 0;
                    showDealErrorDialog();

                }
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
    }

    /**
     * Retry releases the player synchronously before reloading, so reStartplayVedio builds a new
     * one at the saved position; cancel finishes the activity.
     */
    private void showDealErrorDialog() {
        AlertDialog.Builder builder;
        try {
            builder = new AlertDialog.Builder(MAppPlayer.this);
            builder.setTitle(getResources().getString(R.string.net_problem));
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.try_again));

            builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        needSeek = true;
                        releaseResoures();
                        reStartplayVedio();
                    } catch (Exception e) {
                        LogUtil.printStackTrace(e);
                    } catch (Error er) {
                        LogUtil.printStackTrace(er);
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            LogUtil.printStackTrace(e);
                        }
                        try {
                            finish();
                        } catch (Exception e) {
                            LogUtil.printStackTrace(e);
                        }
                    } catch (Error er) {
                        LogUtil.printStackTrace(er);
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }

    }

    /**
     * Only logs the current address and the message; no dialog is shown.
     */
    private void showNetProblem(Exception e) {
        LogUtil.f("", "video playing net unavailable  realUrl[" + realUrl + "]" + e.getMessage());
    }

    private void showJsonProblem() {
        showProblem("对不起", "该视频手机版正在准备中，请过段时间再来观看！");
    }

    private void showZhuanmaProblem() {
        showProblem("对不起", "该视频手机版正在准备中，请过段时间再来观看！");
    }

    /**
     * Hides the loading cover; posted from worker threads so the view changes on the UI thread.
     */
    private Runnable rlinearLayBgVideoGone = new Runnable() {
        @Override
        public void run() {
            linearLayBgVideo.setVisibility(View.GONE);
        }

    };
    /**
     * Moves start-up work onto a new thread, or only releases the player when the activity is
     * already destroyed; a prepare arriving while the start thread runs is skipped.
     */
    private MediaPlayer.OnPreparedListener currentPlayerPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                LogUtil.i(TAG, "currentPlayer onPrepared()");
                LogUtil.i("prepare", "onprepare");
                if (hasDestory) {
                    if (currentMediaPlayer != null) {
                        if (!brReleaseResoures) {
                            Thread tRelease = new Thread(rReleaseResoures);
                            tRelease.start();

                        }
                    }
                } else {
                    if (!brAftercurrentPlayerPreparedListener) {
                        new Thread(rAftercurrentPlayerPreparedListener).start();
                    }
                }
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }
        }
    };

    private boolean brAftercurrentPlayerPreparedListener = false;

    /**
     * Starts playback, takes the real duration and sets isStart so the timeout does nothing, then
     * restores the user's pause, pauses if the screen is off, and seeks. needSeek wins over the
     * intent's resume point; either seek mutes the player first and onSeekComplete unmutes it and
     * hides the cover.
     */
    private Runnable rAftercurrentPlayerPreparedListener = new Runnable() {
        @Override
        public void run() {
            try {
                LogUtil.f("", "video playing prepared realUrl[" + realUrl + "]");
                brAftercurrentPlayerPreparedListener = true;
                if (currentMediaPlayer != null) {
                    currentMediaPlayer.start();

                    isSeeking = false;
                    isplaying = true;
                    sumDuration = currentMediaPlayer.getDuration();
                    isStart = true;

                    if (startMillis == 0) {
                        startMillis = System.currentTimeMillis();
                    }
                    LogUtil.i(TAG, "needSeek:" + needSeek);
                    // A user pause survives a reload: the player starts, then is paused again with
                    // the controls shown.
                    if (ibtnOnclick_Pause) {
                        pauseThePlayer();
                    } else {

                        imgbtnPlay.setBackgroundResource(R.drawable.bofangqipause);
                        imgbtnPlay.setTag("0");
                    }
                    if (!isScreenOn) {
                        onScreenOff();
                    }

                    if (needSeek) {
                        // A target at or past the end, for example 610000 of 600000 ms, skips the
                        // seek and just uncovers the video.
                        if (currentPosition < sumDuration) {
                            currentMediaPlayer.setVolume(0, 0);
                            currentMediaPlayer.seekTo(currentPosition);
                        } else {
                            mHandler.post(rlinearLayBgVideoGone);
                        }
                        needSeek = false;
                    } else {
                        if ((mPositionWhenChangeDifinition != 0)
                                && (mPositionWhenChangeDifinition < sumDuration)) {// 改变清晰度到达清晰度视频后的位置
                            currentMediaPlayer.setVolume(0, 0);
                            currentMediaPlayer.seekTo(mPositionWhenChangeDifinition);
                        } else {
                            mHandler.post(rlinearLayBgVideoGone);
                        }
                    }
                    // isSeeking was cleared above, so progress polling starts here.
                    if (!isSeeking) {
                        Message msg = mHandler.obtainMessage(SHOW_PROGRESS);
                        mHandler.sendMessage(msg);
                    }
                    hasBegin = true;
                }
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            } finally {
                brAftercurrentPlayerPreparedListener = false;
            }
        }
    };

    /**
     * Starts the polling thread unless one is flagged as running; skipped while the user drags so
     * the thumb is not moved under the finger.
     */
    private void setProgress() {
        try {
            if (currentMediaPlayer == null || mDragging) {
                return;
            }
            if (!bsetPregress) {
                bsetPregress = true;
                LogUtil.i("09271", "start rGetCurrentPosition");
                new Thread(rGetCurrentPosition).start();
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
    }

    /**
     * Keeps the polling loop running; pause, start, reset and release clear it to end the loop.
     */
    private boolean bsetPregress = false;

    /**
     * Updates the bar and labels from currentPosition: 150000 of 600000 ms puts the thumb at 250,
     * 40% buffered puts the secondary bar at 400, and the labels read 02:30 and 10:00. With no
     * duration yet the thumb is left alone.
     */
    private Runnable rRunSetProgress = new Runnable() {
        @Override
        public void run() {
            try {
                LogUtil.i("0927", "rRunSetProgress");
                if ((currentMediaPlayer != null) && (!mDragging)) {
                    long pos;
                    if (mProgress != null) {
                        if (sumDuration > 0) {
                            pos = 1000L * currentPosition / sumDuration;
                            mProgress.setProgress((int) pos);
                        }
                        mProgress.setSecondaryProgress(mCurrentBufferPercentage * 1000 / 100);

                    }
                    if (mEndTime != null)
                        mEndTime.setText(stringForTime(sumDuration));
                    if (mCurrentTime != null)
                        mCurrentTime.setText(stringForTime(currentPosition));
                }
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }
        }
    };

    // polls the playback position once a second while bsetPregress is set
    private Runnable rGetCurrentPosition = new Runnable() {
        @Override
        public void run() {
            // The loop ends within about a second once the flag clears; while paused nothing
            // updates because isplaying is false.
            while (bsetPregress) {
                LogUtil.i("0927", "while(bsetPregress)");
                try {
                    if ((currentMediaPlayer != null) && (isplaying)) {
                        // During a drag seek the target is shown instead of the player position,
                        // so the thumb does not jump back while seeking.
                        if (isSeekingFromTracking) {
                            currentPosition = mPosWhenSeekingOrPaused;
                        } else {
                            currentPosition = currentMediaPlayer.getCurrentPosition();
                        }
                        mHandler.post(rRunSetProgress);
                    }
                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                } catch (Error er) {
                    LogUtil.printStackTrace(er);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtil.printStackTrace(e);
                }
            }
        }
    };

    /**
     * Unmutes after the muted resume seek and hides the cover. If the user dragged again while
     * this seek ran, mPosWhenSeekingOrPaused has moved and a new seek goes there; the seek state
     * clears only when the finished target matches the latest one.
     */
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListenerCurrent = new MediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(MediaPlayer mp) {
            try {
                LogUtil.i(TAG, "onSeekComplete");
                LogUtil.i("0916", "onSeekComplete");
                mp.setVolume(1, 1);

                linearLayBgVideo.setVisibility(View.GONE);
                // 判断加载后的进度有没有改变,如果改变则需要重新再加载一次
                if (mPosToTrackingFromSeekBar == mPosWhenSeekingOrPaused) {
                    isSeeking = false;
                    isSeekingFromTracking = false;
                } else {
                    mPosToTrackingFromSeekBar = mPosWhenSeekingOrPaused;
                    if (currentMediaPlayer != null)
                        currentMediaPlayer.seekTo(mPosToTrackingFromSeekBar);
                }
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            }
        }
    };

    /**
     * Every error goes to dealError, and returning true marks it handled so no completion callback
     * follows.
     */
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LogUtil.i("errorlistnerhttp", "onError1 before showNetProblem");
            LogUtil.f("", "video playing onError realUrl[" + realUrl + "] what[" + what + "] extra[" + extra
                    + "] currentPosition[" + currentPosition + "]");
            dealError();
            LogUtil.i("errorlistnerhttp", "onError2 after showNetProblem");
            return true;
        }

    };

    /**
     * Moves on while ji < iparts: with ji 3 of 5 the report is sent, ji becomes 4, and clearing vd
     * and playId makes prepareStartPlayVideo fetch episode 4 by tvVideoId. On the last episode
     * isover becomes 1 and the activity finishes, so a later history save records it.
     */
    private MediaPlayer.OnCompletionListener myOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            LogUtil.i(TAG, "Completion");
            try {
                // move on to the next episode if there is one
                if (ji < iparts) {
                    if (vd != null) {
                        if (Mconst.user != null) {
                            if (subjectId != null && subjectId != 0) {
                                HttpDataUtil.sendCloudPlay(Mconst.user.getId().toString(), vd.getPlayId().toString(),
                                        subjectId.toString(), String.valueOf(currentPosition / 1000));
                            } else {
                                HttpDataUtil.sendCloudPlay(Mconst.user.getId().toString(), vd.getPlayId().toString(),
                                        vd.getTvVideoId().toString(), String.valueOf(currentPosition / 1000));
                            }

                        }
                        StatUtil.submitVV(MAppPlayer.this, "video stoped", "done", vd.getPlayId(),
                                System.currentTimeMillis() - startMillis, TAG);
                        StatUtil.tStatVideo(MAppPlayer.this, vd.getPlayId(), System.currentTimeMillis() - startMillis,
                                "6", "0", vd.getTvVideoId().toString());

                    }
                    ji += 1;
                    hasBegin = false;
                    mPositionWhenChangeDifinition = 0;

                    vd = null;
                    playId = null;
                    startSeconds = 0;
                    prepareStartPlayVideo();
                } else {
                    isover = 1;
                    finish();
                }

            } catch (Exception e) {
                showNetProblem(e);
                LogUtil.printStackTrace(e);
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }
        }
    };

    /**
     * Fits the video to the landscape screen, width first, then height if too tall: a 1280 by 720
     * screen with 640 by 480 video gives 1280 by 960, too tall, so 960 by 720.
     */
    private void getSuitableSize(int videoWidth, int videoHeight) {
        try {
            LogUtil.i("0831", "1screenwidth:" + screenwidth + "screenheight:" + screenheight);

            if (screenheight > screenwidth) {
                int temp = screenwidth;
                screenwidth = screenheight;
                screenheight = temp;
            }
            suitableWidth = screenwidth;
            // With a zero width or height the matching side keeps its previous value.
            if (videoWidth != 0) {
                suitableHeight = suitableWidth * videoHeight / videoWidth;
            }

            if (suitableHeight > screenheight) {
                suitableHeight = screenheight;
                if (videoHeight != 0) {
                    suitableWidth = suitableHeight * videoWidth / videoHeight;
                }
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }

    }

    /**
     * Refits only when the reported size differs from the stored one, then sets the surface to
     * fill its parent.
     */
    MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            try {
                if ((mVideoWidth != mp.getVideoWidth()) || (mVideoHeight != mp.getVideoHeight())) {
                    mVideoWidth = mp.getVideoWidth();
                    mVideoHeight = mp.getVideoHeight();

                    getSuitableSize(mVideoWidth, mVideoHeight);

                }
                displayCurrentView();

            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }
        }
    };

    /**
     * Shows the controller panels, hides the episode list and re-arms the five-second auto-hide.
     */
    private void showSeekBar() {
        try {
            relaLayFoot.setVisibility(View.VISIBLE);
            relaLayTop.setVisibility(View.VISIBLE);
            pannelLinearLayout.setVisibility(View.VISIBLE);
            linearlayJu.setVisibility(View.INVISIBLE);
            mPopup.showAtLocation(linearLayBgVideo, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            mHandler.removeCallbacks(rHideSeekBar);
            mHandler.postDelayed(rHideSeekBar, 5000);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }

    }

    /**
     * Hides the panels, including the definition panel, and dismisses the popup; used by
     * rHideSeekBar, popup taps, onDestroy and episode choice.
     */
    private void hideSeekBar() {
        try {
            relaLayFoot.setVisibility(View.INVISIBLE);
            relaLayTop.setVisibility(View.INVISIBLE);
            pannelLinearLayout.setVisibility(View.INVISIBLE);
            linearlayJu.setVisibility(View.INVISIBLE);
            LinearLayout linearLayoutDifinition = (LinearLayout) mPopup.mRoot.findViewById(R.id.linearLayoutDifinition);
            linearLayoutDifinition.setVisibility(View.INVISIBLE);
            mPopup.dismiss();
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
    }

    private MediaPlayer.OnBufferingUpdateListener mCurrentOnBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            LogUtil.i(TAG, "CurrentBuffering:" + percent);
            mCurrentBufferPercentage = percent;
        }
    };

    private boolean mDragging;
    private VideoPlayControllerPopupWindow mPopup;

    /**
     * Sets the surface to fill its parent whatever the video's aspect ratio.
     */
    private void displayCurrentView() {
        LogUtil.i(TAG, "displayCurrentView");
        try {
            RelativeLayout.LayoutParams currentlp = (RelativeLayout.LayoutParams) currentSurfaceView.getLayoutParams();
            currentlp.width = RelativeLayout.LayoutParams.FILL_PARENT;
            currentlp.height = RelativeLayout.LayoutParams.FILL_PARENT;
            currentSurfaceView.setLayoutParams(currentlp);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }

    }

    /**
     * Resume point from the intent; zeroed on episode change, and while nonzero the history lookup
     * is skipped.
     */
    private int mPositionWhenChangeDifinition = 0;

    /**
     * Latest drag target; onSeekComplete compares it with mPosToTrackingFromSeekBar to decide
     * whether to seek again. Both start at -1, so a step-button seek completes with the state
     * cleared.
     */
    private int mPosWhenSeekingOrPaused = -1;

    /**
     * Target of the drag seek now running.
     */
    private int mPosToTrackingFromSeekBar = -1;

    /**
     * True from drag release until the seek to the latest target finishes; the polling thread
     * shows the target meanwhile.
     */
    private boolean isSeekingFromTracking = false;

    private SeekBar mProgress;

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // Stops the auto-hide and the progress updates while the thumb is held.
        public void onStartTrackingTouch(SeekBar bar) {
            try {
                LogUtil.i("0916", "onStartTrackingTouch");
                mHandler.removeCallbacks(rHideSeekBar);
                mDragging = true;
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }
        }

        // Maps thousandths to ms through whole seconds of the duration: at 600000 ms and progress
        // 250 it gives 600 × 250 = 150000, shown as 02:30; 600999 ms behaves as 600000.
        public void onProgressChanged(SeekBar bar, int progress, boolean fromtouch) {
            try {
                if (fromtouch) {
                    newPosition = (sumDuration / 1000) * progress;
                    if (mCurrentTime != null)
                        mCurrentTime.setText(stringForTime((int) newPosition));
                }
                LogUtil.i("0916", "onProgressChanged newPosition:" + newPosition);
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }
        }

        // Seeks only once playback has started and the target is before the end. If a seek is
        // already running only the target is updated, and onSeekComplete seeks again to it.
        public void onStopTrackingTouch(SeekBar bar) {
            try {
                LogUtil.i("0916", "onStopTrackingTouch");
                mHandler.postDelayed(rHideSeekBar, 5000);

                if (isStart) {
                    if (newPosition < sumDuration) {
                        if (currentMediaPlayer != null) {
                            if (!isSeeking) {
                                isSeeking = true;
                                isSeekingFromTracking = true;
                                mPosToTrackingFromSeekBar = (int) newPosition;
                                currentMediaPlayer.seekTo(mPosToTrackingFromSeekBar);
                                LogUtil.i("0916", "seekTo:" + newPosition + "");
                            }
                            mPosWhenSeekingOrPaused = (int) newPosition;
                        }
                    }
                }
                mDragging = false;
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }
        }
    };

    /**
     * Posted with a five-second delay by every control interaction; removing and re-posting
     * restarts the countdown.
     */
    private Runnable rHideSeekBar = new Runnable() {
        @Override
        public void run() {
            try {
                hideSeekBar();
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }
        }
    };

    /**
     * Lets worker threads show the controls on the UI thread.
     */
    private Runnable rShowSeekBar = new Runnable() {
        @Override
        public void run() {
            try {
                showSeekBar();
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }
        }
    };
    private VideoDetail vd;

    /**
     * Ties playback to the surface: the first creation loads the video, later creations reload
     * realUrl at the current position, and destruction releases the player.
     */
    private SurfaceHolder.Callback SurfaceCallback1 = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
            LogUtil.i("SurfaceCallback", "surfaceChanged1");
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceholder) {
            try {
                LogUtil.i("SurfaceCallback", "surfaceCreated1");
                // Before playback has begun there is nothing to resume, so the full lookup runs;
                // without network a dialog offers only exit.
                if (!hasBegin) {
                    if (NetTools.checkNetworkAvalible(MAppPlayer.this)) {
                        prepareStartPlayVideo();
                    } else {
                        String message = getString(R.string.checknetwork);
                        String title = getString(R.string.net_content);
                        AlertDialog alertDialog = DialogTools.getMessageDialog(MAppPlayer.this, title, message,
                                getString(R.string.exit_yes), null, null, dialogOnClickListener);
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                        LogUtil.i("1013", "alertDialog.show();");
                    }

                } else {
                    needSeek = true;
                    reStartplayVedio();
                }
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            try {
                LogUtil.i("SurfaceCallback", "surfaceDestroyed1");
                if (currentMediaPlayer != null) {
                    if (!brReleaseResoures) {
                        Thread tRelease = new Thread(rReleaseResoures);
                        tRelease.start();
                    }
                }
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }
        }
    };
    /**
     * Mirrors the stream volume on the bar and keeps the controller visible for five more seconds.
     */
    private BroadcastReceiver mVolumeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                    if (mHandler != null) {
                        mHandler.removeCallbacks(rHideSeekBar);
                        mHandler.postDelayed(rHideSeekBar, 5000);
                    }
                    currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    seekBarVolume.setProgress(currentVolume);
                }
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error er) {

                LogUtil.printStackTrace(er);
            }
        }
    };
    // fires when playback has not started within timeOut
    private Runnable rForceClose = new Runnable() {
        @Override
        public void run() {
            LogUtil.i("0831", "rForceClose");
            // When it fires, the action only logs through showNetProblem.
            if (!isStart) {
                showNetProblem(new Exception("rForceClose"));
            }
        }
    };
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Transient loss pauses through pauseThePlayer, which leaves ibtnOnclick_Pause
                // false so regaining focus resumes; permanent and duck losses fall through.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pauseThePlayer();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // performClick toggles by the button's tag, exactly as a tap would, so only a
                    // paused button is clicked: a video a duck-type loss or a loss before start left
                    // playing goes on.
                    if (!ibtnOnclick_Pause && "1".equals(imgbtnPlay.getTag())) {
                        imgbtnPlay.performClick();
                    }
                    break;
            }
        }
    };

    /**
     * Shows the cover and re-arms the timeout, then on a new thread resets the player and resolves
     * what to play by type, posting START_PLAY so StartplayVedio runs on the UI thread.
     * bprepareStart stops a second load thread while one runs.
     */
    private void prepareStartPlayVideo() {

        mPopup.dismiss();
        linearLayBgVideo.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(rForceClose);
        isStart = false;
        mHandler.postDelayed(rForceClose, timeOut);

        Runnable t = new Runnable() {
            @Override
            public void run() {

                try {
                    bprepareStart = true;

                    resetResoures();
                    if (playerType == 0) {

                        // With subjectId 9 the url is played as given and history can supply a
                        // resume point; other type 0 urls are resolved first.
                        if (subjectId == 9) {
                            realUrl = url;
                            if (playFromHistory) {
                                PlayHistoryDeal playHistoryDeal = null;
                                try {
                                    playHistoryDeal = new PlayHistoryDeal(MAppPlayer.this);
                                    if (playHistoryDeal.hasPlayedJi(playId)) {

                                        PlayHistory playHistory = playHistoryDeal.getPlayHistory(playId);
                                        currentPosition = playHistory.getOldDuration();
                                        currentMili = playHistory.getOldMili();
                                        needSeek = true;
                                    }
                                } catch (Exception e) {
                                    LogUtil.printStackTrace(e);
                                } catch (Error e) {
                                    LogUtil.printStackTrace(e);
                                } finally {
                                    playHistoryDeal.release();
                                }
                            }
                        } else {
                            realUrl = HttpDataUtil.getRealUrl(url);
                        }
                        // A null result from the resolver counts as a network problem.
                        if (realUrl != null) {
                            mHandler.sendEmptyMessage(START_PLAY);
                        } else {
                            mHandler.post(rShowNetProblem);
                        }
                    } else if (playerType == 1) {

                        // The subject lookup fills a missing tvVideoId and updates the episode
                        // count that sizes the episode list.
                        if (subjectId != null && subjectId != 0) {
                            video = HttpDataUtil.getVideoBySubjectId(subjectId.toString());
                            if ((tvVideoId == null || tvVideoId == 0) && video != null) {
                                tvVideoId = video.getTvVideoId();
                            }
                            if (video != null) {
                                iparts = video.getVcount();
                            }
                        }

                        // vd is already set when the intent carried a detail; episode changes
                        // clear it, so the lookup tries playId, then tvVideoId with ji, then the
                        // subject's ji-th episode.
                        if (vd == null) {
                            if (playId != null && playId != 0) {
                                vd = HttpDataUtil.getVideoDetailByPlayId(playId.toString());
                            } else if (tvVideoId != null && tvVideoId != 0) {
                                vd = HttpDataUtil.getVideoDetail(String.valueOf(tvVideoId), ji, "phone");
                            }
                            else {
                                // An empty list throws at get(0); the catch below treats that as a
                                // network problem.
                                vd = VideoUtil.getVideoDetails(subjectId.toString(), ji, 1, "phone").get(0);
                            }

                        }
                        if (vd != null) {
                            playId = vd.getPlayId();
                            long timeLength = vd.getTimeLength();
                            // timeLength is cast to int before multiplying, so 1500 becomes
                            // 1500000 ms; the prepared runnable replaces it with the player's
                            // duration.
                            sumDuration = (int) timeLength * 1000;
                            url = vd.getMobileUrl();
                            videoTitle = vd.getVideoTitle();
                            realUrl = HttpDataUtil.getRealUrl(url);

                            // A resume point from the intent wins over history.
                            if (mPositionWhenChangeDifinition == 0) {
                                if (playFromHistory) {
                                    PlayHistoryDeal playHistoryDeal = null;
                                    try {
                                        playHistoryDeal = new PlayHistoryDeal(
                                                MAppPlayer.this);
                                        if (playHistoryDeal.hasPlayedJi(playId)) {
                                            PlayHistory playHistory = playHistoryDeal
                                                    .getPlayHistory(playId);
                                            currentPosition = playHistory
                                                    .getOldDuration();
                                            currentMili = playHistory.getOldMili();
                                            needSeek = true;
                                        }
                                    } catch (Exception e) {
                                        LogUtil.printStackTrace(e);
                                    } catch (Error e) {
                                        LogUtil.printStackTrace(e);
                                    } finally {
                                        playHistoryDeal.release();
                                    }
                                }
                            }

                            mHandler.sendEmptyMessage(START_PLAY);
                        } else {
                            mHandler.post(rShowNetProblem);
                        }
                    } else if (playerType == 2) {
                        if (vd != null) {
                            playId = vd.getPlayId();
                            long timeLength = vd.getTimeLength();
                            sumDuration = (int) timeLength * 1000;
                            url = vd.getMobileUrl();
                            videoTitle = vd.getVideoTitle();
                            realUrl = HttpDataUtil.getRealUrl(url);
                            mHandler.sendEmptyMessage(START_PLAY);
                        } else {
                            mHandler.post(rShowNetProblem);
                        }
                    }

                } catch (Exception e) {
                    // JSONException shows the no-source dialog; other failures go to the
                    // net-problem log.
                    if (e.getClass().getSimpleName().equals("SocketException"))
                        mHandler.post(rShowNetProblem);

                    else if (e.getClass().getSimpleName().equals("JSONException"))
                        mHandler.post(rShowNoVideoProblem);
                    else
                        mHandler.post(rShowNetProblem);
                    LogUtil.printStackTrace(e);
                } catch (Error er) {
                    LogUtil.printStackTrace(er);
                } finally {
                    bprepareStart = false;
                }

            }
        };
        // While a load thread is running this call only does the UI changes above.
        if (!bprepareStart) {
            Thread thread = new Thread(t);
            thread.start();
        }
    }

    /**
     * Sends a plain-text share intent with the title as subject and a fixed recommendation text
     * that names the title when a detail is loaded; EXTRA_EMAIL holds one empty address.
     */
    private View.OnClickListener emailListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                Intent it = new Intent(Intent.ACTION_SEND);
                String[] tos = { "" };
                it.putExtra(Intent.EXTRA_EMAIL, tos);
                it.putExtra(Intent.EXTRA_SUBJECT, vd != null ? vd.getVideoTitle() : videoTitle);
                String emailContent = "我在用ＸＹＺ手机台视频Android客户端看收看视频，很好用哦，推荐一下";
                if (vd != null)
                    emailContent = "我在用ＸＹＺ手机台Android客户端看《" + vd.getVideoTitle() + "》";
                it.putExtra(Intent.EXTRA_TEXT, emailContent);
                it.setType("text/plain");
                startActivity(it);
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error e) {
                LogUtil.printStackTrace(e);
            }
        }
    };

    /**
     * Formats ms as mm:ss, or h:mm:ss from an hour up: 65000 gives 01:05 and 3725000 gives
     * 1:02:05. It reuses mFormatBuilder, so each result is copied out by toString before the next
     * call.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        StringBuilder stringBuilder = mFormatBuilder;
        stringBuilder.setLength(0);
        String s;
        if (hours > 0) {
            s = mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            s = mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
        return s;
    }

    /**
     * The bar's range is the stream's range, so its progress is the volume index; touching it
     * holds off the auto-hide until release.
     */
    private void initVolumeBar() {
        try {
            seekBarVolume.setMax(maxVolume);
            seekBarVolume.setProgress(currentVolume);
            seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mHandler.postDelayed(rHideSeekBar, 5000);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mHandler.removeCallbacks(rHideSeekBar);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    updateVolume(progress, fromUser);

                }
            });

        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
    }

    /**
     * Applies a bar position as the stream volume and reads it back so the bar shows what the
     * system took. Dragging to 0 clears recordVolum, so the next unmute restores the maximum;
     * leaving 0 brings back the normal icon.
     */
    private void updateVolume(int index, Boolean fromUser) {
        if (mAudioManager != null) {
            try {
                currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (index > 0 && currentVolume == 0) {
                    imgbtnVolume.setBackgroundResource(R.drawable.volume_button_normal_bg);
                } else if (index == 0) {
                    imgbtnVolume.setBackgroundResource(R.drawable.volume_no);
                    if (fromUser) {
                        recordVolum = 0;
                    }
                }
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
                currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                seekBarVolume.setProgress(currentVolume);

            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }
        }
    }

    /**
     * The positive button of the no-network dialog closes the activity.
     */
    private DialogTools.DialogOnClickListener dialogOnClickListener = new DialogTools.DialogOnClickListener() {

        @Override
        public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
            switch (source) {
                case DialogTools.SOURCE_POSITIVE:
                    finish();
                    break;

                default:
                    break;
            }

        }
    };


    /**
     * On the pool it checks the queue limit, shows a progress dialog, then adds this episode to
     * the download queue unless it is already queued or has no mobile url, and reports the outcome
     * through one of the preload runnables. The file path is the app's video folder plus playId,
     * or the external folder when that directory exists.
     */
    private void beginPreload(final int ji) {
        tp.executeTask(new Runnable() {
            @Override
            public void run() {
                PreloadDeal limitDeal = null;
                try {
                    boolean atLimit = false;
                    try {
                        limitDeal = new PreloadDeal(MAppPlayer.this);
                        // If the limit check throws, atLimit stays false and the add goes ahead.
                        atLimit = limitDeal.hasGoLimit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (limitDeal != null)
                            limitDeal.release();
                    }

                    if (!atLimit) {
                        mHandler.post(ralertmypDialog);
                        PreloadDeal preloadDeal = null;
                        try {
                            preloadDeal = new PreloadDeal(MAppPlayer.this);
                            Long playId = vd.getPlayId();
                            String mobileUrl = vd.getMobileUrl();
                            if (mobileUrl != null && mobileUrl.length() > 0) {
                                if (!preloadDeal.hasPreload(playId)) {
                                    long fileSize = vd.getFileSize();
                                    // Sizes under 20000000 are stored as 0: 15000000 becomes 0,
                                    // while 25000000 is kept and cast to int.
                                    if (fileSize < 20000000) {
                                        fileSize = 0;
                                    }
                                    long timeLength = vd.getTimeLength();
                                    int sumDuration = (int) timeLength * 1000;

                                    String playTitle = vd.getVideoTitle();
                                    // Without mounted external storage nothing is queued and the
                                    // no-card message shows.
                                    if (Environment.getExternalStorageState().equals(
                                            Environment.MEDIA_MOUNTED)) {
                                        String rawFileFolder = SdCard
                                                .getTestVideoPath(getApplicationContext());
                                        String basePath = rawFileFolder + "/"
                                                + playId.toString();
                                        String exfolder = SdCard.getTestExVideoPath();
                                        File exfolderFile = new File(exfolder);
                                        // prefer the external video folder when it exists
                                        if (exfolderFile.isDirectory()) {
                                            basePath = exfolder + "/"
                                                    + playId.toString();
                                        }
                                        preloadDeal.InsertPreLoad(playId, playTitle,
                                                0, sumDuration, 0, (int) fileSize,
                                                mobileUrl, basePath, 0, 1);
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
                            LogUtil.printStackTrace(e);
                        } finally {
                            try {
                                mHandler.post(rDismissmypDialog);
                                if (preloadDeal != null)
                                    preloadDeal.release();
                            } catch (Exception e2) {
                                LogUtil.printStackTrace(e2);
                            } catch (Error e2) {
                                LogUtil.printStackTrace(e2);
                            }

                        }
                    } else {
                        mHandler.post(rPreloadGoLimit);
                    }

                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                } catch (Error e) {
                    LogUtil.printStackTrace(e);
                }
            }
        });
    }

    private Video video;

    /**
     * Stores the playing item in favourites as the detail screens do: the content looked up by
     * subject id, or for a news clip (type 0) its id, title and url.
     */
    private Runnable rCollect = new Runnable() {
        @Override
        public void run() {
            SQLManager sqm = new SQLManager(MAppPlayer.this);
            try {
                String collectDate = StrUtil.getDate();
                if (video != null) {
                    sqm.InsertCollect(tvVideoId, collectDate, video.getSubjectTitle(), video.getVerBigPic(), collectDate,
                            video.getUpTime(), video.getSubjectId(), 0, (long) video.getCommentNum().intValue(),
                            video.getTypeName(), video.getDirector(), video.getMainActor(), video.getTvYear(),
                            video.getVcount(), video.getTotal(), video.getDes(),
                            Integer.parseInt(video.getCategoryId().toString()), video.getVerBigPic());
                } else if (playerType == 0) {
                    sqm.InsertCollect(playId, collectDate, videoTitle, "", collectDate, "", url, 0, 0L, "", "0", "", 0,
                            0, 0, "", Mconst.CATEGORY_NEWS, "");
                }
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } finally {
                sqm.release();
            }
        }
    };

    /**
     * When PreloadActivity.loader is null, a hidden preload activity is started for a result
     * instead of the confirmation dialog.
     */
    private Runnable rPreloadAddSuccess = new Runnable() {

        @Override
        public void run() {
            if (PreloadActivity.loader == null) {
                startNoDisplayPreloadActivty();

            } else {
                alertDialog("成功加入缓存队列！");
            }
        };
    };

    private Runnable rPreloadAddHasOne = new Runnable() {
        @Override
        public void run() {
            alertDialog("缓存队列已存在该剧集！");
        }
    };

    private Runnable rPreloadAddNetfail = new Runnable() {
        @Override
        public void run() {
            alertDialog("网络异常，请重试！");
        }
    };
    private Runnable rPreloadNoVideo = new Runnable() {
        @Override
        public void run() {
            alertDialog("对不起，该视频手机版正在准备中，请过段时间再来观看！");
        }
    };
    private Runnable rPreloadNoCard = new Runnable() {
        @Override
        public void run() {
            alertDialog("存储卡不可用！");
        }
    };
    private Runnable rPreloadGoLimit = new Runnable() {
        @Override
        public void run() {
            alertDialog("缓存列表已满，最多可以添加10部视频！");
        }
    };

    /**
     * Starts the activity by a custom action with PRELOAD_REQUEST_CODE; failures are only logged.
     */
    private void startNoDisplayPreloadActivty() {
        try {
            Intent intent = new Intent("com.privilin.cnrvideo.action.nodisplaypreload");
            startActivityForResult(intent, PRELOAD_REQUEST_CODE);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error e) {
            LogUtil.printStackTrace(e);
        }
    }

    /**
     * Builds a message dialog with one dismiss button, keeps it in dialog2 and shows it through
     * DialogTools.safeShowDialog.
     */
    private void alertDialog(String msg) {
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(msg);
            b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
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
            dialog2 = b.create();
            DialogTools.safeShowDialog(dialog2);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error e) {
            LogUtil.printStackTrace(e);
        }
    }

    /**
     * Replaces any earlier progress dialog with a new cancelable spinner; rDismissmypDialog closes
     * it when the preload work ends.
     */
    private Runnable ralertmypDialog = new Runnable() {
        public void run() {
            try {
                ProgressDialog mypDialog = new ProgressDialog(MAppPlayer.this);
                // 设置进度条风格，风格为圆形，旋转的
                mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // 设置ProgressDialog 标题
                mypDialog.setTitle("请稍候");
                // 设置ProgressDialog 提示信息
                mypDialog.setMessage("正在获取视频信息");
                // 设置ProgressDialog 标题图标
                mypDialog.setIcon(R.drawable.icon);
                mypDialog.setCancelable(true);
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
                dialog = mypDialog;
                DialogTools.safeShowDialog(dialog);
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error e) {
                LogUtil.printStackTrace(e);
            }
        }
    };

    /**
     * One row per episode, iparts in all; items have no data or ids, and each row is built anew
     * without reusing convertView.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mcontext;

        public MyAdapter(Context context) {
            mcontext = context;
        }

        @Override
        public int getCount() {
            return iparts;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView episodeLabel;
            episodeLabel = new TextView(mcontext);
            episodeLabel.setTextColor(Color.WHITE);
            episodeLabel.setText("第" + (position + 1) + "集");
            episodeLabel.setGravity(Gravity.CENTER);
            episodeLabel.setBackgroundResource(R.drawable.ju_ji_bg);

            // Choosing an episode reports watch time when it differs from the current one, then
            // clears vd, playId, the start offset and the user's pause and loads the chosen one:
            // row 2 sets ji to 3. Choosing the current episode reloads it.
            episodeLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Log.e(MAppPlayer.class.toString(), position + "");
                    try {

                        if (ji != position + 1) {
                            if (vd != null) {
                                if (startMillis == 0) {
                                    startMillis = System.currentTimeMillis();
                                }
                                StatUtil.submitVV(MAppPlayer.this, "video stoped", "done", vd.getPlayId(),
                                        System.currentTimeMillis() - startMillis, TAG);
                                StatUtil.tStatVideo(MAppPlayer.this, vd.getPlayId(),
                                        System.currentTimeMillis() - startMillis, "6", "0", vd.getTvVideoId().toString());

                            }

                        }

                        mPopup.dismiss();
                        linearLayBgVideo.setVisibility(View.VISIBLE);
                        ji = position + 1;
                        hasBegin = false;
                        mPositionWhenChangeDifinition = 0;
                        vd = null;
                        playId = null;
                        startSeconds = 0;
                        ibtnOnclick_Pause = false;
                        prepareStartPlayVideo();
                        hideSeekBar();
                    } catch (Exception e) {
                        LogUtil.printStackTrace(e);
                    } catch (Error er) {
                        LogUtil.printStackTrace(er);
                    }
                }
            });

            return episodeLabel;
        }

    }

    /**
     * True while rReleaseResoures runs; callers skip starting another release thread.
     */
    private boolean brReleaseResoures = false;

    /**
     * Runs releaseResoures on whichever thread starts it, flagging the run meanwhile.
     */
    private Runnable rReleaseResoures = new Runnable() {
        @Override
        public void run() {
            brReleaseResoures = true;
            releaseResoures();
            brReleaseResoures = false;
        }
    };

    /**
     * Dismisses and forgets the progress dialog.
     */
    private Runnable rDismissmypDialog = new Runnable() {

        @Override
        public void run() {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception e2) {
                LogUtil.printStackTrace(e2);
            } catch (Error e2) {
                LogUtil.printStackTrace(e2);
            }
        }
    };

    /**
     * Stops polling and releases the player, leaving it null so the next load builds a new one
     * through initCurrentMediaPlayer.
     */
    private void releaseResoures() {
        LogUtil.i(TAG, "releaseResoures()");
        try {
            try {
                bsetPregress = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (currentMediaPlayer != null) {
                currentMediaPlayer.release();
                currentMediaPlayer = null;
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
    }

    /**
     * Returns the player to idle without releasing it, so the same instance can be loaded again.
     */
    private void resetResoures() {
        LogUtil.i(TAG, "resetResoures()");
        try {
            try {
                bsetPregress = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (currentMediaPlayer != null) {
                currentMediaPlayer.reset();
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
    }

    /**
     * Set while a prepareStartPlayVideo thread runs.
     */
    private boolean bprepareStart = false;

    /**
     * Screen on shows the controls and screen off pauses, both only after playback has started;
     * isScreenOn lets the prepared runnable pause a video that becomes ready with the screen off.
     */
    private BroadcastReceiver screenStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    isScreenOn = true;
                    if (isStart) {
                        showSeekBar();
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    isScreenOn = false;
                    if (isStart) {
                        onScreenOff();
                    }
                }
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }
        }
    };

    /**
     * Pauses like pauseThePlayer but without the isStart check and without showing the controls;
     * ibtnOnclick_Pause is left false.
     */
    private void onScreenOff() {
        if (currentMediaPlayer != null && imgbtnPlay != null) {
            if (imgbtnPlay.getTag() != null && "0".equals(imgbtnPlay.getTag())) {
                if (!bpausePlayerInThread) {
                    LogUtil.f("", "video pause onScreenOff realUrl[" + realUrl + "]");
                    pausePlayerInThread();
                    imgbtnPlay.setBackgroundResource(R.drawable.bofangqiplay);
                    imgbtnPlay.setTag("1");
                }
            }
        }
    }

    /**
     * Handles the popup buttons and re-arms the five-second auto-hide after each press.
     */
    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                mHandler.removeCallbacks(rHideSeekBar);
                if (v.getId() == R.id.imgbtnPlay) {
                    // tag "0" means playing, "1" means paused
                    if (currentMediaPlayer != null) {
                        if (v.getTag() != null && "0".equals(v.getTag().toString())) {
                            if (!bpausePlayerInThread) {
                                LogUtil.f("", "video pause onClick realUrl[" + realUrl + "]");
                                pausePlayerInThread();
                                v.setBackgroundResource(R.drawable.bofangqiplay);
                                v.setTag("1");
                                // Only a button press sets the user pause; screen-off and focus
                                // pauses do not.
                                ibtnOnclick_Pause = true;
                            }
                        } else {
                            if (!bstartPlayerInThread) {
                                startPlayerInThread();
                                v.setBackgroundResource(R.drawable.bofangqipause);
                                v.setTag("0");
                                ibtnOnclick_Pause = false;
                            }
                        }
                    }

                } else if (v.getId() == R.id.download_tv) {
                    beginPreload(1);
                    v.setClickable(false);
                } else if (v.getId() == R.id.collection_tv) {
                    tp.executeTask(rCollect);
                    Toast.makeText(MAppPlayer.this, "已收藏", Toast.LENGTH_SHORT).show();
                    v.setClickable(false);
                } else if (v.getId() == R.id.imgbtnGoStep) {
                    if ((currentMediaPlayer != null) && (!isSeeking)) {
                        if (isStart) {
                            if (currentPosition + 15000 < sumDuration) {
                                isSeeking = true;
                                currentMediaPlayer.seekTo(currentPosition + 15000);
                                currentPosition += 15000;
                            } else {
                                if (sumDuration > 0) {
                                    isSeeking = true;
                                    currentMediaPlayer.seekTo(sumDuration - 3000);
                                    currentPosition = sumDuration - 3000;
                                }
                            }
                        }
                    }
                } else if (v.getId() == R.id.imgbtnBackStep) {
                    if ((currentMediaPlayer != null) && (!isSeeking)) {
                        if (isStart) {
                            if (currentPosition - 15000 > 0) {
                                isSeeking = true;
                                currentMediaPlayer.seekTo(currentPosition - 15000);
                                currentPosition -= 15000;
                            } else {
                                isSeeking = true;
                                currentMediaPlayer.seekTo(0);
                                currentPosition = 0;
                            }
                        }
                    }
                }
                mHandler.postDelayed(rHideSeekBar, 5000);
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            } catch (Error er) {
                LogUtil.printStackTrace(er);
            }

        };
    }

    // touches are swallowed while the loading cover is visible
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without dispatching consumes the touch.
        boolean dispatchTouchEvent = true;
        try {
            if (linearLayBgVideo.getVisibility() == View.GONE) {
                dispatchTouchEvent = super.dispatchTouchEvent(ev);
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return dispatchTouchEvent;
    }

    /**
     * Headset hook toggles play; next and previous are consumed without action; volume keys reach
     * the system; back closes the popup when shown and otherwise goes through with home. Other
     * keys return true without dispatch, so they are consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatchKeyEvent = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && event.getAction() == KeyEvent.ACTION_DOWN) {
            imgbtnPlay.performClick();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT && event.getAction() == KeyEvent.ACTION_DOWN) {

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS && event.getAction() == KeyEvent.ACTION_DOWN) {

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            dispatchKeyEvent = super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            // back first closes the controller popup if it is showing
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mPopup != null && mPopup.isShowing()) {
                mPopup.dismiss();
            } else {
                dispatchKeyEvent = super.dispatchKeyEvent(event);
            }
        }
        return dispatchKeyEvent;
    }

    /**
     * Registers for connectivity broadcasts and observes network changes until onStop; failures
     * are ignored.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(NetworkInfoObservable.getInstance().getNetEventReceiver(), filter);
            NetworkInfoObservable.getInstance().addObserver(this);
        } catch (Exception e) {
        }
    }

    /**
     * A network type of "-1" shows the retry dialog; other changes go to the parent's handling.
     */
    @Override
    public void update(Observable observable, Object data) {
        NetworkInfoObservable mData = (NetworkInfoObservable) data;
        if (mData.getNetType().equals("-1")) {
            LogUtil.f("", "video playing net unavailable  realUrl[" + realUrl + "]");
            showDealErrorDialog();
        } else {
            super.update(observable, data);
        }
    }

}
