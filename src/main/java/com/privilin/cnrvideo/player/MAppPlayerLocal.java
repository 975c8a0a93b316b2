/*
 * Plays a cached video full screen: onCreate takes the URL, title, cached extent and Preload
 * record from the Intent, sets up views, receivers and audio focus, and waits for the surface.
 * surfaceCreated reads the saved position on a pool thread; a worker then releases any old
 * MediaPlayer and posts INIT_PLAYER so the main thread builds a new one, whose prepareAsync runs
 * on another thread. onPrepared starts playback, may seek muted to the resume point, and starts a
 * one-second progress loop that feeds currentPosition, which onPause saves. Shared flags
 * hasDestroy, hasBegin, needSeek, isRestart and isStart steer these steps across threads.
 */
package com.privilin.cnrvideo.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.privilin.cnrvideo.PreloadActivity;
import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.dba.PreloadDeal;
import com.privilin.cnrvideo.model.Preload;
import com.privilin.cnrvideo.util.DbThreadPoolWrap;
import com.privilin.cnrvideo.util.LogUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class MAppPlayerLocal extends Activity {
	/**
	 * Scale of both progress bars: primary and secondary progress run from 0 to 1000, so 250 means
	 * a quarter of the duration.
	 */
	private static final int PROCESS_MAX=1000;
	private static final int SHOW_PROGRESS = 1;//显示进度
	private static final int INIT_PLAYER = 7;//初始化mediaplayer
	private static final int UPDATE_TIME = 5;	//更新状态栏时间
	/**
	 * Loading overlay; it stays visible until the first frame is ready and, while visible, blocks
	 * all touches in dispatchTouchEvent.
	 */
	private LinearLayout linearLayBgVideo;
	private LinearLayout linearLayVolume;
	private RelativeLayout relaLayFoot;
	private RelativeLayout relaLayTop;
	private ImageButton imgbtnVolume;
	private int  suitableWidth,suitableHeight;
	private int screenwidth,screenheight;
	/**
	 * Cached extent on the 0..1000 scale; a drag on the seek bar is applied only if it ends at or
	 * below this value.
	 */
	private int loadMili;
	private TextView lblClock;
	private TextView lblBattery;
	/**
	 * Clock label format, hour without a leading zero, e.g. 9:05.
	 */
	public static final DateFormat DF = new SimpleDateFormat("H:mm");
	private TextView mCurrentTime,mEndTime,lblVideoTitle;//lblVideoTitle电影名字
	/**
	 * Reused buffer behind mFormatter; stringForTime empties it before each format so results
	 * don't pile up.
	 */
	private StringBuilder mFormatBuilder;//设置从 42400 到 42秒
	private Formatter mFormatter;//设置从 42400 到 42秒
	private ProgressBar mProgress;
	private int maxVolume=0, currentVolume=0;
	private ImageButton imgbtnPlay,imgbtnGoStep,imgbtnBackStep;//3个按钮
	private SurfaceView currentSurfaceView;
	private String TAG="SohuPlayerLocal";
	private String videoTitle="",realUrl="";
	/**
	 * Last bar value the user dragged to, compared with loadMili when the drag ends.
	 */
	private int newProgress;
	private int sumDuration=0;
	/**
	 * Playback position in ms; refreshed each second by setProgress, moved by the step buttons,
	 * used as the seek target after a restart and saved in onPause.
	 */
	private int currentPosition=0;
	private int mVideoWidth =0, mVideoHeight=0;
	/**
	 * Set first in onDestroy; the handler cases and onPrepared check it so nothing restarts after
	 * teardown.
	 */
	private boolean hasDestroy=false;
	/**
	 * True after the first successful prepare; a later surfaceCreated then takes the restart path
	 * instead of reloading the saved position.
	 */
	private boolean hasBegin=false;
	/**
	 * When true, onPrepared mutes and seeks to currentPosition instead of hiding the overlay at
	 * once; onSeekComplete then unmutes and hides it.
	 */
	private boolean needSeek=false;//记忆播放
	private boolean isRestart=false;
	private Preload preload;
	/**
	 * Holds a ms position in three roles: the saved value read in rBeforeStartPlayVedio, the drag
	 * target from the seek bar, and the value written in onPause.
	 */
	private long newPosition=0;
	private boolean mshowing=false;
	private boolean mDragging;
	private MediaPlayer currentMediaPlayer=null;
	private AudioManager mAudioManager=null;
	/**
	 * False from each prepare request until onPrepared; rForceClose and screenStatusReceiver act
	 * on it.
	 */
	private boolean isStart=false;
	/**
	 * Main-thread handler: UPDATE_TIME and SHOW_PROGRESS re-post themselves every 5 s and 1 s, and
	 * INIT_PLAYER builds the player on this thread after a worker has released the old one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_TIME:
					if(!hasDestroy){
						updateTime();
					}
					break;
				case SHOW_PROGRESS:
					if(!hasDestroy){
						setProgress();
						// Rescheduling keeps the progress loop alive; releaseResoures and
						// onDestroy stop it by removing pending SHOW_PROGRESS messages.
						Message msge = obtainMessage(SHOW_PROGRESS);
						sendMessageDelayed(msge, 1000);
					}
					break;
				case INIT_PLAYER:
					if(!hasDestroy){
						initCurrentMediaPlayer();
					}
					break;
			}
		}
	};
	private void updateTime() {
		Date now = new Date();
        String time = DF.format(now.getTime());
        lblClock.setText(time);
		mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 5000);
	}

	/**
	 * 释放后初始化播放器
	 */
	private Runnable rBeforeinitCurrentMediaPlayer=new Runnable() {
		public void run() {
			// Runs on a plain thread so release() stays off the main thread; INIT_PLAYER then
			// hands construction back to the handler.
			releaseResoures();
			mHandler.sendEmptyMessage(INIT_PLAYER);
		}
	};
	/**
	 * 准备完成后开始播放
	 */
	private OnPreparedListener currentPlayerPreparedListener = new OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
            LogUtil.i(TAG, "currentPlayer onPrepared()");
			LogUtil.i("prepare", "onPrepared");
			// If the activity was destroyed while preparing, the player is released on a worker
			// instead of started.
			if (hasDestroy) {
				Thread tReleasePlayer = new Thread(rReleaseResourses);
				tReleasePlayer.start();
			} else {
				mp.start();
				isStart=true;
				imgbtnPlay.setBackgroundResource(R.drawable.bofangqipause);
				 sumDuration = mp.getDuration();
				 // Resume case: audio is muted during the seek so the skipped opening isn't heard;
				 // the overlay stays until onSeekComplete.
				 if (needSeek) {
					mp.setVolume(0f, 0f);
                     LogUtil.i(TAG, "seekTo:" + currentPosition);
					mp.seekTo(currentPosition);
					needSeek = false;
				} else {
					linearLayBgVideo.setVisibility(View.GONE);
				}
				Message msg = mHandler.obtainMessage(SHOW_PROGRESS);
				mHandler.sendMessage(msg);
				// This flag decides how the next surfaceCreated behaves.
				hasBegin = true;
			}
		}
	};
	private Runnable rBeforeStartPlayVedio=new Runnable(){
		public void run(){
			LogUtil.i("play","274");
			// Runs on the DB pool and starts from 0 unless a positive saved position exists for
			// this preload id.
			currentPosition=0;
			PreloadDeal db=null;
			try{
				db=new PreloadDeal(MAppPlayerLocal.this);
				Preload saved=db.getPreload(preload.getLoadPlayId());
				if(saved!=null){
					newPosition = saved.getNewPostion().intValue();
					if(newPosition>0){
						currentPosition=(int)newPosition;
						// Positions beyond 10 s back off 5 s so playback resumes a little before
						// where it stopped: 42000 ms resumes at 37000, while 8000 resumes at 8000.
						if(currentPosition>10000){
							currentPosition=currentPosition-5000;
						}
						needSeek=true;
					}
				}
			}catch(Exception e){
				LogUtil.printStackTrace(e);
			}finally{
				LogUtil.i("play","297");
				// Started in finally so playback proceeds even when the database read fails; it
				// then starts from 0 without a seek.
				new Thread(rBeforeinitCurrentMediaPlayer).start();
				if(db!=null){
					db.release();
				}
			}
		}
	};
	/**
	 * Lets worker threads raise the dialog on the main thread through mHandler.post.
	 */
	private Runnable rShowNetProblem = new Runnable() {
		public void run() {
			try {
				showNetProblem();
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error er) {
				LogUtil.printStackTrace(er);
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        LogUtil.i(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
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

	@Override
	protected void onPause() {
        LogUtil.i(TAG, "onPause");
		// The last ticked or stepped position is mirrored into preload and written on a pool
		// thread so onPause doesn't block on the database.
		newPosition=currentPosition;
		preload.setNewPostion((int)newPosition);

		Runnable t = new Runnable(){

			@Override
			public void run() {
				PreloadDeal db=null;
				try{
					db=new PreloadDeal(MAppPlayerLocal.this);
					db.updatePreloadNewPostion(preload.getLoadPlayId(), (int)newPosition);
				}catch(Exception e){
					LogUtil.printStackTrace(e);
				}catch(Error er){
					LogUtil.printStackTrace(er);
				}finally{
					if(db!=null){
						db.release();
					}
				}
			}

		};
		DbThreadPoolWrap.getThreadPool().executeTask(t);
		super.onPause();
	}
	/**
	 * True while playback is paused because of a transient focus loss, so the next gain resumes
	 * it.
	 */
	private boolean isPlayWhenAudioFocus=false;
	private void initCurrentMediaPlayer(){
		try{
			// A new player each time; the old one was released by rBeforeinitCurrentMediaPlayer
			// before INIT_PLAYER arrived. Listeners are set before any data source.
			currentMediaPlayer=new MediaPlayer();
			currentMediaPlayer.setOnErrorListener(mOnErrorListener);
			currentMediaPlayer.setDisplay(currentSurfaceView.getHolder());
			currentMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			currentMediaPlayer.setOnCompletionListener(myOnCompletionListener);
			currentMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			currentMediaPlayer.setOnPreparedListener(currentPlayerPreparedListener);
			currentMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListenerCurrent);
			currentMediaPlayer.setScreenOnWhilePlaying(true);
			// isRestart is set only by surfaceCreated after playback began; clearing it makes the
			// next init a normal start.
			if(isRestart){
				reStartplayVedio();
				isRestart=false;
			}else{
				StartplayVedio();
			}
		}catch(Exception e){
			LogUtil.printStackTrace(e);
		}catch(Error er){
			LogUtil.printStackTrace(er);
		}
	}
	@Override
	protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
		// Set before removing messages so a message already in flight or a late onPrepared sees
		// it.
		hasDestroy=true;
		try{
			mHandler.removeMessages(UPDATE_TIME);
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.removeMessages(INIT_PLAYER);
			mHandler.removeCallbacks(rHideSeekBar);
			mHandler.removeCallbacks(rForceClose);
		}catch(Exception e1){
			LogUtil.printStackTrace(e1);
		}catch(Error er){
			LogUtil.printStackTrace(er);
		}
		// The player is released on a worker; the screen receiver has its own try so a failure in
		// the first unregister block doesn't skip it.
		Thread tReleasePlayer = new Thread(rReleaseResourses);
		tReleasePlayer.start();
        try {
            unregisterReceiver(mVolumeChangedReceiver);
            unregisterReceiver(batteryChangedReceiver);
        }catch(Exception e){
			LogUtil.printStackTrace(e);
        }catch(Error er){
			LogUtil.printStackTrace(er);
		}
        try{
        	unregisterReceiver(screenStatusReceiver);
        }catch(Exception e){
        	
        }
		if(mAudioManager!=null){
			mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
			mAudioManager=null;
		}
		super.onDestroy();
	}

	public void reStartplayVedio(){
		LogUtil.i(TAG, "reStartplayVedio");
		try {
			// Re-arms the 90 s watchdog; isStart stays false until onPrepared, so rForceClose
			// shows the dialog if prepare never finishes.
			mHandler.removeCallbacks(rForceClose);
			isStart=false;
			mHandler.postDelayed(rForceClose, 90000);//1分半
			mHandler.removeMessages(SHOW_PROGRESS);
			// The overlay comes back, which also swallows touches until prepare or the resume seek
			// completes.
			linearLayBgVideo.setVisibility(View.VISIBLE);
			imgbtnPlay.setBackgroundResource(R.drawable.bofangqipause);
			// reset, setDataSource and prepareAsync run on a worker; a failure there posts the
			// showNetProblem dialog to the main thread.
			new Thread(new Runnable() {public void run() {
				try {
					currentMediaPlayer.reset();
					currentMediaPlayer.setDataSource(realUrl);
					LogUtil.i("prepare","before");
					currentMediaPlayer.prepareAsync();
					LogUtil.i("prepare","after");
				}catch(Exception e){
					LogUtil.printStackTrace(e);
					mHandler.post(rShowNetProblem);
				}catch(Error er){
					LogUtil.printStackTrace(er);
				}
			}}).start();
		}catch(Exception ex){
			showNetProblem();
			ex.printStackTrace();
		}catch(Error er){
			LogUtil.printStackTrace(er);
		}
	}
	
	public void StartplayVedio() {
		mHandler.removeCallbacks(rForceClose);
		isStart=false;
		mHandler.postDelayed(rForceClose, 90000);//1分半
        LogUtil.i(TAG, "StartplayVedio");
		try{
				// A null or empty realUrl skips the player and shows the showJsonProblem dialog.
				if(realUrl!=null && realUrl.length()>0){
						lblVideoTitle.setText(videoTitle);
						mHandler.removeMessages(SHOW_PROGRESS);
						new Thread(new Runnable() {public void run() {
							try {
								currentMediaPlayer.reset();
								currentMediaPlayer.setDataSource(realUrl);
								LogUtil.i("prepare","before");
								currentMediaPlayer.prepareAsync();
								LogUtil.i("prepare","after");
							}catch(Exception e){
								LogUtil.printStackTrace(e);
								mHandler.post(rShowNetProblem);
							}catch(Error er){
								LogUtil.printStackTrace(er);
							}
						}}).start();
				}else{
					showJsonProblem();
				}
		}catch(Exception ex){
            // Exceptions are mapped by simple class name: JSONException goes to showJsonProblem,
            // SocketException and anything else to showNetProblem.
            if (ex.getClass().getSimpleName().equals("SocketException")) {
				showNetProblem();
            } else if (ex.getClass().getSimpleName().equals("JSONException")) {
                showJsonProblem();
			} else {
				showNetProblem();
			}
			ex.printStackTrace();
		}catch(Error er){
			LogUtil.printStackTrace(er);
		}
	}
	private void showProblem(String title,String content){
		try{
			// The player is released on a worker before the dialog appears; the dialog can't be
			// cancelled, so its only button dismisses it and finishes the activity. Exceptions
			// while building or showing it are dropped.
			new Thread(rReleaseResourses).start();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setCancelable(false);
			builder.setMessage(content);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try{
						try{
							dialog.dismiss();
						}catch(Exception e){
							LogUtil.printStackTrace(e);
						}
						finish();
					}catch(Exception e){
						LogUtil.printStackTrace(e);
					}catch(Error er){
						LogUtil.printStackTrace(er);
					}
				}
			});
			builder.show();
		}catch(Exception e){}
	}
	private void showNetProblem(){
		showProblem("缓存中...","请缓存后重试");
	}
	private void showJsonProblem(){
		showProblem("对不起","请求视频不存在");
	}
	private void updateVolume(int index) {
		try{	
			if (mAudioManager != null) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
				currentVolume = index; 
			}
		}catch(Exception e){
			LogUtil.printStackTrace(e);
		}catch(Error er){
			LogUtil.printStackTrace(er);
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try{
			// A headset button press toggles play/pause through the play button; previous and next
			// are consumed with no action. Every other key except volume up/down, home and back
			// returns true without dispatch, including the up events of these three, so only those
			// four keys reach the default handling.
			if(event.getKeyCode()==KeyEvent.KEYCODE_HEADSETHOOK && event.getAction()==KeyEvent.ACTION_DOWN){
				imgbtnPlay.performClick();
				return true;
			}else if(event.getKeyCode()==KeyEvent.KEYCODE_MEDIA_PREVIOUS && event.getAction()==KeyEvent.ACTION_DOWN){
				return true;
			}else if(event.getKeyCode()==KeyEvent.KEYCODE_MEDIA_NEXT && event.getAction()==KeyEvent.ACTION_DOWN){
				return true;
			}else if (event.getKeyCode()!=KeyEvent.KEYCODE_VOLUME_DOWN
					&& event.getKeyCode()!=KeyEvent.KEYCODE_VOLUME_UP
					&& event.getKeyCode()!=KeyEvent.KEYCODE_HOME
					&& event.getKeyCode()!=KeyEvent.KEYCODE_BACK) {
				return true;
			}
		}catch(Exception e){
			LogUtil.printStackTrace(e);
		}catch(Error er){
			LogUtil.printStackTrace(er);
		}
		 return super.dispatchKeyEvent(event);
	 }
	private void initVolumeBar() {
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreate");
    	try{
	        // The receiver for this broadcast only restarts the auto-hide timer and re-reads
	        // currentVolume.
	        super.onCreate(savedInstanceState);
	        registerReceiver(mVolumeChangedReceiver, new IntentFilter(  
	                "android.media.VOLUME_CHANGED_ACTION")); 
	        this.setContentView(R.layout.sohuplayerlocal);	
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			// Raw display size; getSuitableSize later swaps the two so screenwidth is the longer
			// side.
			screenwidth = display.getWidth();
			screenheight = display.getHeight(); 
			isStart=false;
			//注册屏幕开关广播监听器
			IntentFilter filter = new  IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			try{
			registerReceiver(screenStatusReceiver, filter);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
	        // Watchdog: if no prepare completes within 90 s (isStart still false), rForceClose
	        // shows the showNetProblem dialog.
	        mHandler.postDelayed(rForceClose, 90000);//1分半
	        mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);  
	        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
	        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
	        // Music focus is held for the whole activity and abandoned in onDestroy; changes
	        // arrive in mAudioFocusChangeListener.
	        mAudioManager.requestAudioFocus(
	        		mAudioFocusChangeListener,
	        		AudioManager.STREAM_MUSIC, 
	        		AudioManager.AUDIOFOCUS_GAIN);
            linearLayBgVideo= (LinearLayout) findViewById(R.id.linearLayBgVideo);
			relaLayFoot= (RelativeLayout) findViewById(R.id.relaLayFoot);
			relaLayTop= (RelativeLayout) findViewById(R.id.relaLayTop);
			linearLayVolume= (LinearLayout) findViewById(R.id.linearLayVolume);
			lblClock= (TextView) findViewById(R.id.lblClock);
			lblBattery= (TextView) findViewById(R.id.lblBattery);
			imgbtnVolume= (ImageButton) findViewById(R.id.imgbtnVolume);
			imgbtnVolume.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						mHandler.removeCallbacks(rHideSeekBar);
						 mHandler.postDelayed(rHideSeekBar, 5000);
					}catch(Exception e){
						LogUtil.printStackTrace(e);
					}catch(Error er){
						LogUtil.printStackTrace(er);
					}
				}
			});
			Intent thisIntent=this.getIntent();
			realUrl=thisIntent.getStringExtra("realUrl");
			videoTitle=thisIntent.getStringExtra("videoTitle");
			// Anything below full is lowered by 50, e.g. 600 becomes 550, so the secondary bar and
			// seek limit slightly underestimate the cached extent; a complete 1000 stays 1000.
			loadMili=(int) thisIntent.getLongExtra("loadMili", 0);
			if(loadMili!=PROCESS_MAX){
				loadMili=loadMili-50;//为了保证缓冲条的正确性，低估一小段
			}
			preload=(Preload)thisIntent.getSerializableExtra("preload");	
            LogUtil.i(TAG, "screenWidth:" + screenwidth + "|screenheight:" + screenheight);
			// Until the first size callback the surface fills the whole screen.
			mVideoWidth = screenwidth;
			mVideoHeight = screenheight;
			suitableWidth=screenwidth;
			suitableHeight=screenheight;
			
			currentSurfaceView = (SurfaceView)findViewById(R.id.surfaceView1);
			// Playback is started from SurfaceCallback1 once the surface exists, so the holder
			// passed to setDisplay has a surface.
			currentSurfaceView.getHolder().addCallback(SurfaceCallback1);
			currentSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			
			mCurrentTime = (TextView) findViewById(R.id.mCurrentTime);
			mEndTime =  (TextView) findViewById(R.id.mEndTime);
			lblVideoTitle = (TextView) findViewById(R.id.lblVideoTitle);
	
			imgbtnPlay =  (ImageButton) findViewById(R.id.imgbtnPlay);
			imgbtnGoStep =  (ImageButton) findViewById(R.id.imgbtnGoStep);
			imgbtnBackStep = (ImageButton) findViewById(R.id.imgbtnBackStep);
			
			MyOnClickListener myOnClickListener = new MyOnClickListener();
			imgbtnPlay.setOnClickListener(myOnClickListener);
			imgbtnGoStep.setOnClickListener(myOnClickListener);
			imgbtnBackStep.setOnClickListener(myOnClickListener);
	        
			mProgress = (ProgressBar) findViewById (R.id.seekBar);
			if (mProgress != null) {
				mProgress.setMax(PROCESS_MAX);
				// Shows the cached part from the start; setProgress may raise it later.
				mProgress.setSecondaryProgress(loadMili);
				if (mProgress instanceof SeekBar) {
					SeekBar seeker = (SeekBar) mProgress;
					seeker.setThumbOffset(4);
					seeker.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
					// Touching the bar restarts the 5 s auto-hide timer; returning false lets the
					// SeekBar still handle the drag.
					seeker.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							try{
								mHandler.removeCallbacks(rHideSeekBar);
								mHandler.postDelayed(rHideSeekBar, 5000);
							}catch(Exception e){
								LogUtil.printStackTrace(e);
							}catch(Error er){
								LogUtil.printStackTrace(er);
							}
							return false;
						}
					});
				}
			}
	        mFormatBuilder = new StringBuilder();
	        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault()); 
	        initVolumeBar();
	        registerReceiver(batteryChangedReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)); 
			// Starts the self-rescheduling clock update.
			updateTime();
    	}catch(Exception e){
    		e.printStackTrace();
    	}

		

    }
	private OnSeekCompleteListener mOnSeekCompleteListenerCurrent=new OnSeekCompleteListener(){
		public void onSeekComplete(MediaPlayer mp) {
			LogUtil.i(TAG, "onSeekComplete");
			try{
				// Restores the volume muted by onPrepared and reveals the video; after a user seek
				// both are already in that state.
				mp.setVolume(1f, 1f);
				linearLayBgVideo.setVisibility(View.GONE);
			}catch(Exception e){
				LogUtil.printStackTrace(e);
			}catch(Error er){
				LogUtil.printStackTrace(er);
			}
		}
	};
	private OnErrorListener mOnErrorListener=new OnErrorListener(){
		public boolean onError(MediaPlayer mp, int what, int extra) {
			LogUtil.i("errorlistnerlocal","onError1");
			// Returning true marks the error handled, so MediaPlayer does not go on to call
			// onCompletion; the dialog releases the player and finishes on OK.
			showNetProblem();
			LogUtil.i("errorlistnerlocal","onError2");
			return true;
		}
	};
		private int setProgress() {
			int positionCurrent=0;
			try{
				// Skipped while dragging so the bar doesn't jump back under the finger.
				if (currentMediaPlayer != null && !mDragging) {
					positionCurrent = currentMediaPlayer.getCurrentPosition();
					currentPosition=positionCurrent;
					if (mProgress != null) {
						if (sumDuration > 0) {
							// Scaled to 0..1000 in long so large positions can't overflow: 150000
							// ms of 600000 gives 250. With sumDuration 0 the bar is left
							// unchanged.
							long pos = 1000L * positionCurrent / sumDuration ;
							mProgress.setProgress( (int) pos);
						} 
                        LogUtil.i("loadMili", "PreloadActivity.currentLoadPlayId:" + PreloadActivity.currentLoadPlayId);
						// The cached extent follows the static PreloadActivity.loadMili only when
						// PreloadActivity.currentLoadPlayId equals this preload's id; it only
						// grows, with the same 50 back-off (700 gives 650), and becomes exactly
						// 1000 once that value reaches 1000.
						if (preload != null && PreloadActivity.currentLoadPlayId != null && PreloadActivity.currentLoadPlayId.equals(preload.getLoadPlayId())) {
							LogUtil.i("loadMili","if");
							LogUtil.i("loadMili", "PreloadActivity.loadMili:"+ PreloadActivity.loadMili);
							if (PreloadActivity.loadMili == PROCESS_MAX) {
								loadMili = PROCESS_MAX;
							} else if (PreloadActivity.loadMili - 50 > loadMili) {
								loadMili = ((int) PreloadActivity.loadMili) - 50;
							}
							mProgress.setSecondaryProgress(loadMili);
						}
						LogUtil.i("loadMili", "loadMili:" + loadMili);
					}
					if (mEndTime != null){
						mEndTime.setText(stringForTime(sumDuration));
					}
					if (mCurrentTime != null){
						mCurrentTime.setText(stringForTime(positionCurrent));
					}
				}
			}catch(Exception e){
				LogUtil.printStackTrace(e);
			}catch(Error er){
				LogUtil.printStackTrace(er);
			}
			return positionCurrent;
		}
		
		private void getSuitableSize(int videoWidth, int videoHeight) {
			try{
				// The swap persists in the fields, so onTouchEvent and displayCurrentView also see
				// width as the longer side.
				if (screenheight > screenwidth) {
					int temp = screenwidth;
					screenwidth = screenheight;
					screenheight = temp;
				}
				suitableWidth = screenwidth;
				// Fit full width first, then limit height: on 1280x720 a 640x480 video gives
				// height 960, above 720, so height becomes 720 and width 720*640/480 = 960. A zero
				// video width throws ArithmeticException, which is logged, with suitableWidth
				// already set to the screen width.
				suitableHeight = suitableWidth * videoHeight / videoWidth;
				if (suitableHeight > screenheight) {
					suitableHeight =  screenheight;
					suitableWidth = suitableHeight * videoWidth / videoHeight;	
				}
			}catch(Exception e){
				LogUtil.printStackTrace(e);
			}catch(Error er){
				LogUtil.printStackTrace(er);
			}
		}
		OnVideoSizeChangedListener mSizeChangedListener = new OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				try{
					// The fit is recomputed only when the size differs from the stored one, but
					// the layout is applied on every callback; the stored values start at the
					// screen size.
					if (mVideoWidth != mp.getVideoWidth() || mVideoHeight != mp.getVideoHeight()) {
						mVideoWidth = mp.getVideoWidth();
						mVideoHeight = mp.getVideoHeight();
						getSuitableSize(mVideoWidth,mVideoHeight);
					}
					displayCurrentView();
					LogUtil.i("OnVideoSizeChangedListener","firstdisplay");
				}catch(Exception e){
					LogUtil.printStackTrace(e);
				}catch(Error er){
					LogUtil.printStackTrace(er);
				}
			}
		};
		
		 public boolean onTouchEvent(MotionEvent event) {   
			 if(event.getAction()==MotionEvent.ACTION_DOWN){	
				 try{
					float y=event.getY();
					if(mshowing){
						// With controls shown, a tap in the middle band hides them, while a tap
						// over the top or bottom bars only restarts the 5 s timer; for
						// screenheight 720 the band runs from y 78 (720*35/320) to 547 (720 −
						// 720*77/320).
						if(y>(screenheight*35/320) && y<(screenheight-(screenheight*77/320))){
							hideSeekBar();
						}else{
							mHandler.removeCallbacks(rHideSeekBar);
							mHandler.postDelayed(rHideSeekBar, 5000);
						}
					}else{
						mHandler.removeCallbacks(rHideSeekBar);
						// The pending hide is removed first because showSeekBar posts its own,
						// leaving one timer.
						showSeekBar();
					}
				}catch(Exception e){
					LogUtil.printStackTrace(e);
				}catch(Error er){
					LogUtil.printStackTrace(er);
				}
			 }
			 return true;
	  }
		 private Runnable rHideSeekBar=new Runnable(){
            // Posted with a 5 s delay after each interaction; removing and reposting it is how
            // every handler extends the visible time.
            public void run() {
				try {
					hideSeekBar();
				}catch(Exception e){
					LogUtil.printStackTrace(e);
				}catch(Error er){
					LogUtil.printStackTrace(er);
				}
			}};
			private void showSeekBar(){
				try {
					relaLayFoot.setVisibility(View.VISIBLE);
					relaLayTop.setVisibility(View.VISIBLE);
					linearLayVolume.setVisibility(View.VISIBLE);
					mshowing=true;
					mHandler.postDelayed(rHideSeekBar,5000);
				}catch(Exception e){
					LogUtil.printStackTrace(e);
				}catch(Error er){
					LogUtil.printStackTrace(er);
				}
			}
			private void hideSeekBar(){
				try {
					relaLayFoot.setVisibility(View.INVISIBLE);
					relaLayTop.setVisibility(View.INVISIBLE);
					linearLayVolume.setVisibility(View.INVISIBLE);
					mshowing=false;
				}catch(Exception e){
					LogUtil.printStackTrace(e);
				}catch(Error er){
					LogUtil.printStackTrace(er);
				}
			}
			
			private void displayCurrentView(){
				try {
						RelativeLayout.LayoutParams currentlp = (RelativeLayout.LayoutParams)currentSurfaceView.getLayoutParams();
						currentlp.width = suitableWidth;
						currentlp.height = suitableHeight;
						// Equal margins centre the surface: 960x720 on 1280x720 gives left and
						// right margins of 160 and top and bottom 0.
						currentlp.setMargins((screenwidth-currentlp.width)/2, (screenheight-currentlp.height)/2,(screenwidth-currentlp.width)/2, (screenheight-currentlp.height)/2);
						currentSurfaceView.setLayoutParams(currentlp);
				}catch(Exception e){
					LogUtil.printStackTrace(e);
				}catch(Error er){
					LogUtil.printStackTrace(er);
				}
			}
			
			 public boolean dispatchTouchEvent(MotionEvent ev) {  
				 boolean handled=true;
				try{
					// While the loading overlay is visible every touch is consumed, so buttons and
					// taps do nothing until playback is shown.
					if(linearLayBgVideo.getVisibility()==View.GONE){
						handled = super.dispatchTouchEvent(ev);
					}else{
						handled=true;
					}
				}catch(Exception e){
					LogUtil.printStackTrace(e);
				}catch(Error er){
					LogUtil.printStackTrace(er);
				}
			    return handled;
			}
		private String stringForTime(int timeMs) {
			// 3725000 ms gives 1:02:05; 42400 ms gives 00:42, since under an hour only minutes and
			// seconds show, with seconds truncated.
			int totalSeconds = timeMs / 1000;
			int seconds = totalSeconds % 60;
			int minutes = (totalSeconds / 60) % 60;
			int hours   = totalSeconds / 3600;
			mFormatBuilder.setLength(0);
			 if (hours > 0) {
				 return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
			} else {
				 return mFormatter.format("%02d:%02d", minutes, seconds).toString();
			}
		}
		
		/**
		 * Wrapper so release can be started on its own thread from callbacks and dialogs.
		 */
		private Runnable rReleaseResourses = new Runnable() {
			public void run() {
				 releaseResoures();
			}
		};
		private void releaseResoures(){
			try{
                LogUtil.i(TAG, "releaseResoures()");
				// The progress loop stops before release so setProgress won't query a released
				// player; nulling the field makes later handlers skip it.
				mHandler.removeMessages(SHOW_PROGRESS);
				if(currentMediaPlayer!=null){
					currentMediaPlayer.release();
					currentMediaPlayer=null;
				}
			}catch(Exception e){
				LogUtil.printStackTrace(e);
			}catch(Error er){
				LogUtil.printStackTrace(er);
			}
		}
		private class MyOnClickListener implements OnClickListener {
			public void onClick(View v) {
				try{
                    // Each press cancels the pending hide and reposts it at the end, keeping the
                    // controls visible for another 5 s.
                    mHandler.removeCallbacks(rHideSeekBar);
                    if (v.getId() == R.id.imgbtnPlay) {
                        if (currentMediaPlayer != null) {
                            if (currentMediaPlayer.isPlaying()) {
                                currentMediaPlayer.pause();
                                v.setBackgroundResource(R.drawable.bofangqiplay);
                            } else {
                                currentMediaPlayer.start();
                                v.setBackgroundResource(R.drawable.bofangqipause);
                            }
                        }
                    } else if (v.getId() == R.id.imgbtnGoStep) {
                        if (currentMediaPlayer != null) {
                            // Steps move 15 s from currentPosition and update it at once, so quick
                            // taps add up: from 60000 two forward taps seek to 75000 then 90000
                            // before the next tick overwrites it.
                            currentMediaPlayer.seekTo(currentPosition + 15000);
                            currentPosition = currentPosition + 15000;
                        }
                    } else if (v.getId() == R.id.imgbtnBackStep) {
                        if (currentMediaPlayer != null) {
                            currentMediaPlayer.seekTo(currentPosition - 15000);
                            currentPosition = currentPosition - 15000;
                        }
                    }
                    mHandler.postDelayed(rHideSeekBar, 5000);
				}catch(Exception e){
					LogUtil.printStackTrace(e);
				}catch(Error er){
					LogUtil.printStackTrace(er);
				}
			}	
		}	
		
		private OnCompletionListener myOnCompletionListener = new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				   LogUtil.i(TAG, "Completion");
				   try{
					   // Reaching the end closes the activity; onPause then stores the last ticked
					   // position.
					   finish();
				   }catch(Exception e){
					   LogUtil.printStackTrace(e);
				   }catch(Error er){
					   LogUtil.printStackTrace(er);
				   }
			}
		};

        private BroadcastReceiver mVolumeChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {

                        // Volume changes count as activity for the auto-hide timer.
                        if (null != mHandler) {
                            mHandler.removeCallbacks(rHideSeekBar);
                            mHandler.postDelayed(rHideSeekBar, 5000);
                        }
                        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                } catch (Error er) {
                    LogUtil.printStackTrace(er);
                }
            }
        };
			
		private SurfaceHolder.Callback SurfaceCallback1 = new SurfaceHolder.Callback() {
			
			public void surfaceCreated(SurfaceHolder holder) {
				LogUtil.i("SurfaceCallback", "surfaceCreated1");
				try{
					// First creation: both branches submit rBeforeStartPlayVedio, so an empty
					// realUrl still reaches StartplayVedio, which shows the showJsonProblem
					// dialog.
					if(!hasBegin){
						if(realUrl!=null&& realUrl.length()>0){
							LogUtil.i("play","803");
			    			DbThreadPoolWrap.getThreadPool().executeTask(rBeforeStartPlayVedio);
						}else{
							LogUtil.i("play","806");
			    			DbThreadPoolWrap.getThreadPool().executeTask(rBeforeStartPlayVedio);
						}
					}else{
						// Surface recreated after playback began: the player is rebuilt through
						// reStartplayVedio and resumes at currentPosition via the muted seek in
						// onPrepared.
						needSeek=true;
						isRestart=true;
						new Thread(rBeforeinitCurrentMediaPlayer).start();
					}
				}catch(Exception e){
					LogUtil.printStackTrace(e);
				}catch(Error er){
					LogUtil.printStackTrace(er);
				}
			}
			public void surfaceDestroyed(SurfaceHolder holder) {
				LogUtil.i("SurfaceCallback", "surfaceDestroyed1");
				try{
					// The player is released whenever the surface goes away; the next
					// surfaceCreated rebuilds it.
					new Thread(rReleaseResourses).start();
				}catch(Exception e){
					LogUtil.printStackTrace(e);
				}catch(Error er){
					LogUtil.printStackTrace(er);
				}
			}
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				LogUtil.i("SurfaceCallback", "surfaceChanged1");
			}
		};
		private OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {
		    public void onStartTrackingTouch(SeekBar bar) {
		    	try{
			    	mHandler.removeCallbacks(rHideSeekBar);
			        mDragging = true;
		    	}catch(Exception e){
					LogUtil.printStackTrace(e);
				}catch(Error er){
					LogUtil.printStackTrace(er);
				}
		    }
		    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
				if(fromuser){
					try{
						newProgress=progress;
					    // Drag target in ms is whole seconds of duration times progress: 600000 ms
					    // at progress 250 gives 600*250 = 150000. Only the time label changes
					    // during the drag.
					    newPosition = (sumDuration / 1000) * progress;
						if(mCurrentTime!=null){
							mCurrentTime.setText(stringForTime((int) (newPosition)));
						}
					}catch(Exception e){
						LogUtil.printStackTrace(e);
					}catch(Error er){
						LogUtil.printStackTrace(er);
					}
				}
		    }
		    public void onStopTrackingTouch(SeekBar bar) {
		    	try{
			    	mHandler.postDelayed(rHideSeekBar, 5000);
			        if (currentMediaPlayer != null) {
			        	// The seek runs only within the cached extent; otherwise it is dropped and
			        	// the next tick moves the bar back to the playing position.
			        	if(newProgress<=loadMili){
			        		currentMediaPlayer.seekTo((int) newPosition);
			        	}
			        }
			        mDragging = false;
		    	}catch(Exception e){
					LogUtil.printStackTrace(e);
				}catch(Error er){
					LogUtil.printStackTrace(er);
				}
		    }
		};
		// 监听屏幕状态的动作
		private BroadcastReceiver screenStatusReceiver = new BroadcastReceiver(){@Override
			public void onReceive(Context context, Intent intent) {
			try {//正常播放页面时
				// Broadcasts before the first prepare are ignored. Screen on shows the controls;
				// screen off pauses and sets the play icon, with no automatic resume.
				if(isStart){
					// 如果Intent的动作是"开屏"时
					if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
						showSeekBar();
					}else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
						if(currentMediaPlayer!=null && imgbtnPlay!=null){
							if(currentMediaPlayer.isPlaying()){
								currentMediaPlayer.pause();
								imgbtnPlay.setBackgroundResource(R.drawable.bofangqiplay);
							}
						}
					}
				}
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error er) {
				LogUtil.printStackTrace(er);
			}
		}};
		
         private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {  
             @Override  
             public void onReceive(Context context, Intent intent) {  
                 String action = intent.getAction();  
                 if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {  
                    // level*100/scale, e.g. 45 of 100 shows 45%; a missing scale defaults to 100.
                    try {   int level = intent.getIntExtra("level", 0);  
                         int scale = intent.getIntExtra("scale", 100);  
                         lblBattery.setText("[电量"+level * 100 / scale+"%]");
                    } catch (Exception e) {  
						LogUtil.printStackTrace(e);
                 	}catch(Error er){
						LogUtil.printStackTrace(er);
					}
                 }
             }
         };
		private Runnable rForceClose=new Runnable() {

			@Override
			public void run() {
				// Fires 90 s after onCreate or the last start request; if a prepare has finished,
				// isStart is true and nothing happens.
				if(!isStart){
					showNetProblem();
				}
			}
		};
		private OnAudioFocusChangeListener mAudioFocusChangeListener=new OnAudioFocusChangeListener(){
			  @Override
			public void onAudioFocusChange(int focusChange) {
			    switch (focusChange) {
			    // A transient loss pauses through the play button's toggle and remembers that it
			    // was playing; the next AUDIOFOCUS_GAIN toggles back only then. Other focus
			    // changes, including permanent loss, are ignored.
			    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			      // Pause playback
					if(currentMediaPlayer!=null){
						if(currentMediaPlayer.isPlaying()){
							isPlayWhenAudioFocus=true;
							imgbtnPlay.performClick();
						}else{
							isPlayWhenAudioFocus=false;
						}
					}
			      break;
			    case AudioManager.AUDIOFOCUS_GAIN:
			      // Resume playback 
					if(isPlayWhenAudioFocus && currentMediaPlayer!=null){
						isPlayWhenAudioFocus=false;
						imgbtnPlay.performClick();
					}
			      break;
			    }
			  }	
		};
}
