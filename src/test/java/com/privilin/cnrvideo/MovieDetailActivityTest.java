/*
 * Drives the movie detail screen through DetailScreens.open, using video extras served by the stub
 * server that starts before each test. The tests check the shown fields, collecting into the
 * sohuCollect table, and playing with and without the player plug-in. They also cover the part
 * buttons, a favourite opened from the stored row, receiver cleanup on destroy and the storage
 * check before preload. Results are read back from the app's database, started intents and
 * services, toasts and dialogs.
 */
package com.privilin.cnrvideo;

import static com.privilin.cnrvideo.DetailScreens.open;
import static com.privilin.cnrvideo.DetailScreens.player;
import static com.privilin.cnrvideo.DetailScreens.text;
import static com.privilin.cnrvideo.DetailScreens.video;
import static com.privilin.cnrvideo.DetailScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privilin.cnrvideo.dba.CMyHelper;
import com.privilin.cnrvideo.dba.SQLManager;
import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.PlayerPlugin;
import com.privilin.cnrvideo.testutil.StubServer;
import com.privilin.cnrvideo.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailActivityTest {
	@Before
	public void setUp() {
		// Every test reads its movies from the stub server, so it must be running before open
		// builds a screen.
		StubServer.start();
	}

	@Test
	public void showsTheMovieFromTheVideoExtra() throws Exception {
		MovieDetailActivity a = open(MovieDetailActivity.class, video(101));
		assertEquals("星际归途", text(a, R.id.lblVideoTitle));
		assertEquals("2012年", text(a, R.id.lblVideoYear));
		assertEquals("科幻", text(a, R.id.lblVideoType));
		assertEquals("陈远,李青", text(a, R.id.lblVideoActor));
		assertEquals("宇航员在深空迷航后寻找回家之路。", text(a, R.id.lblVideoContent));
		assertEquals("01:42:00", text(a, R.id.lblVideoLength));
		ImageView cover = a.findViewById(R.id.imgVideoCover);
		// The cover arrives after the screen is built, so the test polls until the ImageView holds
		// a drawable instead of asserting at once.
		Async.waitFor("cover", () -> cover.getDrawable() != null);
	}

	@Test
	public void collectStoresTheMovieOnce() throws Exception {
		MovieDetailActivity a = open(MovieDetailActivity.class, video(101));
		a.findViewById(R.id.imgbtncollecton).performClick();
		Async.waitFor("toast", () -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the row straight from the app's database through CMyHelper, so the check covers
		// what was really stored and not what the screen shows.
		Cursor c = new CMyHelper(a).getReadableDatabase()
				.rawQuery("select title, mp4Url, videoType from sohuCollect where id=101", null);
		assertTrue(c.moveToFirst());
		// Joining the columns checks three values in one assertion: the title, mp4Url stored as
		// "101" and videoType 1.
		assertEquals("星际归途 101 1", c.getString(0) + " " + c.getString(1) + " " + c.getInt(2));
		c.close();
		// A fresh screen for the same movie taps collect again, and the count below must stay at
		// 1, so a repeated collect adds no duplicate row.
		open(MovieDetailActivity.class, video(101)).findViewById(R.id.imgbtncollecton).performClick();
		Thread.sleep(1000);// past a store the tap would start
		c = new CMyHelper(a).getReadableDatabase().rawQuery("select id from sohuCollect where id=101", null);
		assertEquals("stored once", 1, c.getCount());
		c.close();
	}

	@Test
	public void playOpensPlayerWhenFreeAndThePluginWhenPaid() throws Exception {
		MovieDetailActivity free = open(MovieDetailActivity.class, video(101));
		free.findViewById(R.id.imgbtnPlay).performClick();
		// With the plug-in not installed, the tap starts no activity at all.
		assertNull("no plug-in, no play", shadowOf(free).getNextStartedActivity());
		PlayerPlugin.install();
		free.findViewById(R.id.imgbtnPlay).performClick();
		// player, from DetailScreens, is given movie 101, part 1 and false and returns the started
		// intent, whose iparts extra must then be 1.
		assertEquals(1, player(free, 101, 1, false).getIntExtra("iparts", 0));

		// Movie 104 takes the paid path: the tap starts no activity but a service in
		// Tools.PLAYER_PACKAGE, carrying the node and content ids N104 and C104.
		MovieDetailActivity paid = open(MovieDetailActivity.class, video(104));
		paid.findViewById(R.id.imgbtnPlay).performClick();
		assertNull(shadowOf(paid).getNextStartedActivity());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(Tools.PLAYER_PACKAGE, service.getPackage());
		assertEquals("N104 C104", service.getStringExtra("omsNodeId") + " " + service.getStringExtra("omsContentId"));
		View waiting = paid.findViewById(R.id.progressBarWaiting);
		// The plug-in answers by broadcast. Each send is followed by idling the main looper so the
		// screen's receiver runs before the assertion. Code 1 keeps the waiting spinner up, while
		// code 9 hides it and toasts the code.
		paid.sendBroadcast(new Intent("com.cmv.sdk.AppactReceive").putExtra("Cmv_ErrorCode", 1));
		shadowOf(paid.getMainLooper()).idle();
		assertEquals(View.VISIBLE, waiting.getVisibility());
		paid.sendBroadcast(new Intent("com.cmv.sdk.AppactReceive").putExtra("Cmv_ErrorCode", 9));
		shadowOf(paid.getMainLooper()).idle();
		assertEquals(View.GONE, waiting.getVisibility());
		assertEquals("错误代码9", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void partsPlayTheOneTapped() throws Exception {
		PlayerPlugin.install();
		MovieDetailActivity a = open(MovieDetailActivity.class, video(102));
		LinearLayout parts = a.findViewById(R.id.linearLay);
		// Parts load after the screen opens, so the test waits for the 中 button. Movie 102 has 上
		// and 中 but no 下, and tapping 中 must play part 2. Movie 107 labels its parts by number, so
		// 第4集 must play part 4.
		Async.waitFor("parts", () -> withText(parts, "中") != null);
		assertTrue(withText(parts, "上") != null && withText(parts, "下") == null);
		withText(parts, "中").performClick();
		player(a, 102, 2, false);

		MovieDetailActivity four = open(MovieDetailActivity.class, video(107));
		LinearLayout fourParts = four.findViewById(R.id.linearLay);
		Async.waitFor("four parts", () -> withText(fourParts, "第4集") != null);
		withText(fourParts, "第4集").performClick();
		player(four, 107, 4, false);
	}

	@Test
	public void favouriteTheServerNoLongerHasOpensAsStored() throws Exception {
		SQLManager sqm = new SQLManager(RuntimeEnvironment.getApplication());
		// Stores favourite 199 directly and releases the manager before the screen opens. The
		// screen is then opened with tvVideoId 199 and from "collect", and the title 旧片 and year
		// 2010 it shows must match that stored row.
		sqm.InsertCollect(199L, "2012-06-20", "旧片", "", "2012-06-20", "", "199", 0, 0L, "剧情", "", "", 2010, 1, 1, null, 1, "");
		sqm.release();
		MovieDetailActivity a = open(MovieDetailActivity.class, new Intent().putExtra("tvVideoId", 199).putExtra("from", "collect"));
		assertEquals("旧片 2010年", text(a, R.id.lblVideoTitle) + " " + text(a, R.id.lblVideoYear));
	}

	@Test
	public void closingDropsThePluginReceiver() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent answer = new Intent("com.cmv.sdk.AppactReceive");
		// Counts receivers for the plug-in's answer action before the screen exists. After setup
		// and destroy the count must be the same again, so any receiver the screen registered was
		// removed when it closed.
		int before = app.getReceiversForIntent(answer).size();
		Robolectric.buildActivity(MovieDetailActivity.class, video(101)).setup().destroy();
		assertEquals(before, app.getReceiversForIntent(answer).size());
	}

	@Test
	public void preloadWithoutStorageSaysSo() throws Exception {
		// With external storage reported as removed, tapping preload must end in an alert with the
		// storage message. It is polled because the alert may come after work off the main thread.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MovieDetailActivity a = open(MovieDetailActivity.class, video(101));
		a.findViewById(R.id.imgbtnPreload).performClick();
		Async.waitFor("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "存储卡不可用！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}
}
