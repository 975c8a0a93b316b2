/*
 * Plays an offline episode with MAppPlayerLocal, borrowing MAppPlayerTest's helpers for the
 * surface, the wait for playback, position checks and clicks. setUp writes a file of half the
 * expected size and a matching tbPreLoad row, and registers the file with the fake media player as
 * 100 seconds long; play reads that row back and starts the activity with it. The tests cover
 * labels, pause and play, seeks limited to the downloaded share, the dialog on a playback error,
 * and saving the position on pause to resume five seconds earlier. tearDown puts back the static
 * PreloadActivity fields a test changes.
 */
package com.privilin.cnrvideo.player;

import static com.privilin.cnrvideo.player.MAppPlayerTest.at;
import static com.privilin.cnrvideo.player.MAppPlayerTest.click;
import static com.privilin.cnrvideo.player.MAppPlayerTest.mp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privilin.cnrvideo.PreloadActivity;
import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.dba.PreloadDeal;
import com.privilin.cnrvideo.model.Preload;
import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.util.SdCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MAppPlayerLocalTest {
	private String path;
	private ActivityController<MAppPlayerLocal> c;

	/** A half-downloaded episode in the offline cache: its tbPreLoad row and file. */
	@Before
	public void setUp() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File dir = new File(SdCard.getTestVideoPath(ctx));
		dir.mkdirs();
		path = new File(dir, "20103").getPath();
		try (FileOutputStream out = new FileOutputStream(path)) {
			// Writing 131072 bytes against the 262144 expected makes the file half downloaded.
			out.write(new byte[131072]);
		}
		PreloadDeal p = new PreloadDeal(ctx);
		p.InsertPreLoad(20103L, "星河往事 第3集", 0, 2700000, 131072, 262144,
				"http://203.0.113.10/VideoStore/media/20103.mp4", path, 0, 1);
		p.release();
		// ShadowMediaPlayer prepares only sources that were given media info; here the file is
		// 100000 ms long.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(100000, 0));
	}

	@After
	public void tearDown() {
		PreloadActivity.currentLoadPlayId = null;
		PreloadActivity.loadMili = 1000;
		// Only an activity not yet destroyed is taken down, since a test may have destroyed it
		// itself.
		if (c != null && !c.get().isDestroyed()) {
			c.pause().stop().destroy();
		}
	}

	private MAppPlayerLocal play() throws InterruptedException {
		PreloadDeal p = new PreloadDeal(RuntimeEnvironment.getApplication());
		Preload preload = p.getPreload(20103L);
		p.release();
		// loadMili 500 sets how much of the bar counts as downloaded at the start.
		Intent i = new Intent().putExtra("preload", preload).putExtra("realUrl", path)
				.putExtra("videoTitle", "星河往事 第3集").putExtra("loadMili", 500L);
		c = Robolectric.buildActivity(MAppPlayerLocal.class, i).setup();
		MAppPlayerTest.surface(c.get());
		MAppPlayerTest.waitPlaying(c.get());
		return c.get();
	}

	private static String text(MAppPlayerLocal a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void playsCachedFileSeeksInDownloadedPartLabelsAndCachingDialog() throws Exception {
		MAppPlayerLocal a = play();
		MediaPlayer mp = mp(a);
		assertEquals("星河往事 第3集", text(a, R.id.lblVideoTitle));
		assertTrue(text(a, R.id.lblClock), text(a, R.id.lblClock).matches("\\d{1,2}:\\d\\d"));
		a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		shadowOf(Looper.getMainLooper()).idle();
		// Level 45 of scale 50 is shown as 90 percent.
		assertEquals("[电量90%]", text(a, R.id.lblBattery));

		click(a.findViewById(R.id.imgbtnPlay));
		assertFalse(mp.isPlaying());
		click(a.findViewById(R.id.imgbtnPlay));
		assertTrue(mp.isPlaying());

		// loadMili 500 leaves 450 of 1000 seekable; the download running in PreloadActivity raises it
		SeekBar bar = a.findViewById(R.id.seekBar);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		// Each pair is a bar position out of 1000 and the expected player position. 400 of 100
		// seconds is 40000 ms, while 800 lies past the seekable 450 and leaves the player at
		// 40000.
		int[][] drags = { { 400, 40000 }, { 800, 40000 } };
		for (int[] d : drags) {
			l.onStartTrackingTouch(bar);
			l.onProgressChanged(bar, d[0], true);
			l.onStopTrackingTouch(bar);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(d[0] + " -> " + mp.getCurrentPosition(), at(mp, d[1]));
		}
		PreloadActivity.currentLoadPlayId = 20103L;
		PreloadActivity.loadMili = 900;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After one second with loadMili 900 for this episode, the secondary progress reads 850,
		// 50 below just as 500 gave 450, so a drag to 800 now seeks to 80000.
		assertEquals(850, bar.getSecondaryProgress());
		l.onStartTrackingTouch(bar);
		l.onProgressChanged(bar, 800, true);
		l.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(at(mp, 80000));

		// A playback error on a local file shows a dialog, and its positive button closes the
		// player.
		shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请缓存后重试", shadowOf(d).getMessage().toString());
		click(d.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(a.isFinishing());
	}

	@Test
	public void savesPositionOnPauseAndResumesFiveSecondsBefore() throws Exception {
		play();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		c.pause();
		PreloadDeal p = new PreloadDeal(RuntimeEnvironment.getApplication());
		// After twenty seconds of playback, the saved position must land within about a second of
		// 20000.
		Async.waitFor("saved position", () -> Math.abs(p.getPreload(20103L).getNewPostion() - 20000) < 1100);
		int saved = p.getPreload(20103L).getNewPostion();
		p.release();
		c.stop().destroy();

		MAppPlayerLocal b = play();
		// The new activity starts 5000 ms before the saved position.
		assertTrue(mp(b).getCurrentPosition() + " after " + saved, at(mp(b), saved - 5000));
	}
}
