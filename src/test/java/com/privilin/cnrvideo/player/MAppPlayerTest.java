/*
 * Exercises the online player MAppPlayer against the stub server and Robolectric's fake media
 * player. decoder registers each media source the player will open, using the key-bearing real URL
 * from HttpDataUtil when the source is encrypted. start builds the activity, first tearing down
 * any earlier one, and hands it a surface; play also waits until the cover is gone and the player
 * runs. The controller popup's views are reached through the private mPopup field, and the media
 * player through currentMediaPlayer. Tests cover playing by ids or by URL, the controls, episode
 * lists, resuming, saving and reporting, caching, sharing, collecting and error dialogs.
 */
package com.privilin.cnrvideo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.dba.CMyHelper;
import com.privilin.cnrvideo.dba.PlayHistoryDeal;
import com.privilin.cnrvideo.dba.PreloadDeal;
import com.privilin.cnrvideo.httputil.HttpDataUtil;
import com.privilin.cnrvideo.model.PlayHistory;
import com.privilin.cnrvideo.model.User;
import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.StubServer;
import com.privilin.cnrvideo.views.VideoPlayControllerPopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MAppPlayerTest {
	static final String MEDIA = "http://203.0.113.10/VideoStore/media/";
	private ActivityController<MAppPlayer> c;

	@Before
	public void setUp() {
		StubServer.start();
	}

	@After
	public void tearDown() {
		Mconst.user = null;
		if (c != null && !c.get().isDestroyed()) {
			c.pause().stop().destroy();
		}
	}

	/** Registers a media source as the device's decoder would play it: the encrypted URL, or as given. */
	static void decoder(String url, boolean encrypted, int ms) throws Exception {
		// The fake player plays only sources given media info, so an encrypted source is
		// registered exactly as the player will request it: the plain URL plus a key query.
		String src = encrypted ? HttpDataUtil.getRealUrl(url) : url;
		assertTrue(src, !encrypted || src.startsWith(url + "?key="));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	/** The screen gets its surface, as on a device. */
	static void surface(Activity a) {
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(R.id.surfaceView1)).getFakeSurfaceHolder();
		// Robolectric creates no surface on its own, so every callback the screen registered is
		// told of one, as a device would.
		for (SurfaceHolder.Callback cb : h.getCallbacks()) {
			cb.surfaceCreated(h);
		}
	}

	static void waitPlaying(Activity a) throws InterruptedException {
		View cover = a.findViewById(R.id.linearLayBgVideo);
		// Playing means the cover layout is gone and the current media player exists and runs.
		Async.waitFor("playback", () -> cover.getVisibility() == View.GONE && mp(a) != null && mp(a).isPlaying());
	}

	/** A playback position, within the fraction of a second the clock moves while the test waits. */
	static boolean at(MediaPlayer mp, int ms) {
		// A missing player counts as not at the position; for example 15400 is at 15000, while
		// 15500 is not.
		return mp != null && Math.abs(mp.getCurrentPosition() - ms) < 500;
	}

	static void click(View v) {
		v.performClick();
		// Idling the main looper runs whatever the click posted before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MediaPlayer mp(Activity a) {
		return ReflectionHelpers.getField(a, "currentMediaPlayer");
	}

	private MAppPlayer start(Intent i) {
		// Only one player activity is kept, so an earlier one is paused, stopped and destroyed
		// first.
		if (c != null) {
			c.pause().stop().destroy();
		}
		c = Robolectric.buildActivity(MAppPlayer.class, i).setup();
		surface(c.get());
		return c.get();
	}

	private MAppPlayer play(Intent i) throws InterruptedException {
		MAppPlayer a = start(i);
		waitPlaying(a);
		return a;
	}

	private static Intent series(int ji) {
		// ji picks the episode, so series(3) plays media file 20103 as the tests register it.
		return new Intent().putExtra("tvVideoId", 201L).putExtra("subjectId", 201L).putExtra("iparts", 6).putExtra("ji", ji);
	}

	private static Intent news(String url) {
		// playerType 0 with a url extra plays a single clip from that URL; playId and subjectId
		// identify it.
		return new Intent().putExtra("playerType", 0).putExtra("url", url).putExtra("videoTitle", "京城迎来入夏首场强降雨")
				.putExtra("playId", 2201L).putExtra("subjectId", 9L);
	}

	private static String text(Activity a, int id) {
		return ((TextView) popup(a, id)).getText().toString();
	}

	private static <T extends View> T popup(Activity a, int id) {
		// The controller's views live under the popup's root view, not in the activity layout.
		return ((VideoPlayControllerPopupWindow) ReflectionHelpers.getField(a, "mPopup")).mRoot.findViewById(id);
	}

	private static String collected() {
		try (Cursor cur = new CMyHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select id, videoType, title, mp4Url from sohuCollect", null)) {
			// Only the first favourite row is read, as id, type, title and URL joined by bars; an
			// empty string means there is none yet.
			return cur.moveToFirst() ? cur.getLong(0) + "|" + cur.getInt(1) + "|" + cur.getString(2) + "|" + cur.getString(3) : "";
		}
	}

	@Test
	public void playsEpisodeByIdsThroughEncryptedUrl() throws Exception {
		// Episode 3 of content 201 plays media file 20103 through its encrypted URL, 300 seconds
		// long.
		decoder(MEDIA + "20103.mp4", true, 300000);
		MAppPlayer a = play(series(3));
		assertEquals("星河往事 第3集", text(a, R.id.lblVideoTitle));
	}

	@Test
	public void playsNewsClipByItsUrlAndCollectsIt() throws Exception {
		decoder(MEDIA + "220101.mp4", false, 95000);
		MAppPlayer a = play(news(MEDIA + "220101.mp4"));
		assertEquals("京城迎来入夏首场强降雨", text(a, R.id.lblVideoTitle));
		popup(a, R.id.collection_tv).performClick();
		Async.waitFor("favourite", () -> !collected().isEmpty());
		// A clip is stored with its playId 2201, type 22, its title and the clip URL.
		assertEquals("2201|22|京城迎来入夏首场强降雨|" + MEDIA + "220101.mp4", collected());
	}

	@Test
	public void controlsPauseSeekStepTimeAndVolume() throws Exception {
		decoder(MEDIA + "20103.mp4", true, 300000);
		MAppPlayer a = play(series(3));
		MediaPlayer mp = mp(a);
		PopupWindow controller = ReflectionHelpers.getField(a, "mPopup");
		// A tap on the picture shows the controller, and a tap on the controller hides it.
		click(a.findViewById(R.id.surfaceView1));
		assertTrue(controller.isShowing());
		click(controller.getContentView());
		assertFalse(controller.isShowing());
		View play = popup(a, R.id.imgbtnPlay);
		play.performClick();
		// The play button's tag turns to 1 when paused and back to 0 when playing.
		Async.waitFor("paused", () -> !mp.isPlaying() && "1".equals(play.getTag()));
		play.performClick();
		Async.waitFor("resumed", () -> mp.isPlaying() && "0".equals(play.getTag()));

		popup(a, R.id.imgbtnGoStep).performClick();
		// Each step moves 15 seconds, so stepping back from 15000 reaches 0.
		Async.waitFor("+15 s", () -> at(mp, 15000));
		popup(a, R.id.imgbtnBackStep).performClick();
		Async.waitFor("-15 s", () -> at(mp, 0));

		SeekBar bar = popup(a, R.id.seekBar);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		l.onProgressChanged(bar, 500, true);
		// Bar position 500 of 1000 on a 300000 ms video gives 150000 ms, shown as 02:30 while
		// dragging and before any seek.
		assertEquals("02:30", text(a, R.id.mCurrentTime));
		l.onStopTrackingTouch(bar);
		Async.waitFor("seek to half", () -> at(mp, 150000));
		Async.waitFor("times", () -> text(a, R.id.mEndTime).equals("05:00") && text(a, R.id.mCurrentTime).equals("02:30"));

		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		SeekBar volume = popup(a, R.id.seekBarVolume);
		popup(a, R.id.imgbtnVolume).performClick();
		// The volume button mutes the music stream to 0, and a second press brings back the 5 set
		// above, with the volume bar following.
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, volume.getProgress());
		popup(a, R.id.imgbtnVolume).performClick();
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(5, volume.getProgress());

		AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
		// A transient loss pauses and a gain resumes; a duckable loss leaves playback and the
		// button tag untouched.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);// a call
		Async.waitFor("paused for the call", () -> !mp.isPlaying() && "1".equals(play.getTag()));
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		Async.waitFor("resumed after it", () -> mp.isPlaying() && "0".equals(play.getTag()));
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);// plays on
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals("0", play.getTag());
	}

	@Test
	public void episodeListNextOnCompletionAndLastFinishes() throws Exception {
		for (int k : new int[] { 1, 5, 6 }) {
			// Only episodes 1, 5 and 6 get media info, since only those are played.
			decoder(MEDIA + "2010" + k + ".mp4", true, 60000);
		}
		MAppPlayer a = play(series(1).putExtra("iparts", 1));
		ListView list = popup(a, R.id.play_list);
		// Row 4 is the fifth episode; clicking it switches the title and starts episode 5.
		assertEquals(6, list.getAdapter().getCount());
		View row = list.getAdapter().getView(4, null, list);
		assertEquals("第5集", ((TextView) row).getText().toString());
		row.performClick();
		Async.waitFor("episode 5", () -> text(a, R.id.lblVideoTitle).equals("星河往事 第5集"));
		waitPlaying(a);
		// Completion of episode 5 moves on to 6; completion of 6, the last, finishes the activity.
		shadowOf(mp(a)).invokeCompletionListener();
		Async.waitFor("episode 6", () -> text(a, R.id.lblVideoTitle).equals("星河往事 第6集"));
		waitPlaying(a);
		shadowOf(mp(a)).invokeCompletionListener();
		assertTrue(a.isFinishing());
	}

	@Test
	public void resumesFromHistoryPosition() throws Exception {
		PlayHistoryDeal h = new PlayHistoryDeal(RuntimeEnvironment.getApplication());
		// A history row for episode 3 of 201 at position 60000 ms; playFromHistory makes the
		// player start there.
		h.InsertPlayHistory(20103L, 201L, 3, 0, 60000, 60000, 0, 0, "星河往事 第3集", "", 0, "201");
		h.release();
		decoder(MEDIA + "20103.mp4", true, 300000);
		MAppPlayer a = play(series(3).putExtra("playFromHistory", true));
		assertTrue(at(mp(a), 60000));
		// a history row of a single video: its playId and the time in seconds
		decoder(MEDIA + "10101.mp4", true, 6120000);
		// The t extra of 90 seconds becomes 90000 ms, and the title is looked up for playId 10101.
		MAppPlayer b = play(new Intent().putExtra("playId", 10101L).putExtra("t", 90));
		assertEquals("星际归途", text(b, R.id.lblVideoTitle));
		assertTrue(at(mp(b), 90000));
	}

	@Test
	public void savesPositionOnStopAndReportsCloudPlayAndStats() throws Exception {
		// StubServer.reset runs first, so the state checked at the end reflects this test's
		// reports.
		StubServer.reset();
		// A logged-in user with id 10001 and status 0 lets the player report cloud play for that
		// user.
		Mconst.user = new User();
		Mconst.user.setId(10001L);
		Mconst.user.setStatus(0);
		decoder(MEDIA + "20103.mp4", true, 300000);
		MAppPlayer a = play(series(3));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Async.waitFor("position", () -> text(a, R.id.mCurrentTime).equals("00:30"));
		// Stopping writes the play history: 30 seconds in, stored as 30000 ms with the series id
		// 201.
		c.pause().stop();
		PlayHistoryDeal h = new PlayHistoryDeal(a);
		Async.waitFor("history", () -> h.hasPlayedJi(20103L));
		PlayHistory ph = h.getPlayHistory(20103L);
		h.release();
		assertEquals(30, ph.getOldDuration() / 1000);
		assertEquals(201L, (long) ph.getTvVideoId());
		// After destroy, the stub's state text must show a cloud play record keyed by user 10001
		// and content 201, with vid 20103 and t 30, and a contentlog statistics call.
		c.destroy();
		Async.waitFor("cloud play and stats", () -> {
			String s = StubServer.control("state");
			return s.contains("\"10001\":{\"201\":{") && s.contains("\"vid\":\"20103\"") && s.contains("\"t\":\"30\"")
					&& s.contains("\"method\":\"contentlog\"");
		});
	}

	@Test
	public void addsEpisodeToCacheOnceWithinTheLimit() throws Exception {
		// External storage is reported as mounted before asking to cache.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		decoder(MEDIA + "20103.mp4", true, 300000);
		MAppPlayer a = play(series(3));
		popup(a, R.id.download_tv).performClick();
		Async.waitFor("cache task", () -> shadowOf(a).peekNextStartedActivity() != null);
		// Caching starts an activity with the nodisplaypreload action and adds a tbPreLoad row for
		// 20103.
		assertEquals("com.privilin.cnrvideo.action.nodisplaypreload", shadowOf(a).getNextStartedActivity().getAction());
		PreloadDeal p = new PreloadDeal(a);
		assertTrue(p.hasPreload(20103L));

		// The first retry finds 20103 already queued. Ids 1 to 9 are then added, making ten rows
		// in all, so the second retry meets the limit of 10.
		String[] expected = { "缓存队列已存在该剧集！", "缓存列表已满，最多可以添加10部视频！" };
		for (String msg : expected) {
			MAppPlayer b = play(series(3));
			popup(b, R.id.download_tv).performClick();
			Async.waitFor(msg, () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& msg.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
			for (long id = 1; id < 10; id++) {
				p.InsertPreLoad(id, "t", 0, 0, 0, 0, "u", "l", 0, 0);
			}
		}
		p.release();
	}

	@Test
	public void sharesByMailAndCollects() throws Exception {
		decoder(MEDIA + "20103.mp4", true, 300000);
		MAppPlayer a = play(series(3));
		popup(a, R.id.share_tv).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("星河往事 第3集", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("《星河往事 第3集》"));

		popup(a, R.id.collection_tv).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		Async.waitFor("favourite", () -> !collected().isEmpty());
		// A series episode is stored under the series: id 201, type 2, the series title and 201 in
		// the URL column.
		assertEquals("201|2|星河往事|201", collected());
	}

	@Test
	public void errorsNoNetworkNotReadyAndRetries() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		// With no active network the player opens a dialog at once, and its button finishes the
		// activity; the network is then put back for the rest of the test.
		shadowOf(cm).setActiveNetworkInfo(null);
		MAppPlayer a = start(series(3));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络不可用，请检查网络设置", shadowOf(d).getMessage().toString());
		click(d.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(a.isFinishing());
		shadowOf(cm).setActiveNetworkInfo(up);

		// A clip with no URL gets the not-ready dialog; the wait skips the earlier dialog d.
		MAppPlayer b = start(news(""));
		Async.waitFor("not ready", () -> ShadowAlertDialog.getLatestAlertDialog() != d);
		AlertDialog notReady = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该视频手机版正在准备中，请过段时间再来观看！", shadowOf(notReady).getMessage().toString());
		click(notReady.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(b.isFinishing());

		decoder(MEDIA + "20103.mp4", true, 300000);
		MAppPlayer e = play(series(3));
		// Each of three playback errors is retried, with the cover shown again until playback
		// resumes.
		for (int i = 0; i < 3; i++) {
			shadowOf(mp(e)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			assertEquals(View.VISIBLE, e.findViewById(R.id.linearLayBgVideo).getVisibility());
			waitPlaying(e);
		}
		// The fourth error shows the retry dialog, and its button starts playback once more.
		shadowOf(mp(e)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("视频加载失败，请稍后重试", shadowOf(retry).getMessage().toString());
		click(retry.getButton(AlertDialog.BUTTON_POSITIVE));
		waitPlaying(e);
	}
}
