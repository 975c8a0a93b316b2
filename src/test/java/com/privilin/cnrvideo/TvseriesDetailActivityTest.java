/*
 * Tests the series detail screen through the DetailScreens helpers, with PlayerPlugin installed in
 * setUp and the stub server supplying series data. Rows seeded through SQLManager, PlayHistoryDeal
 * and PreloadDeal set up favourites, watch history and the cache queue before the screen opens.
 * The tests then read labels, tap controls and check the player or preload intents that result.
 * The region test changes the static Mconst.nativeIp and restores it in finally, since later tests
 * share it.
 */
package com.privilin.cnrvideo;

import static com.privilin.cnrvideo.DetailScreens.open;
import static com.privilin.cnrvideo.DetailScreens.player;
import static com.privilin.cnrvideo.DetailScreens.text;
import static com.privilin.cnrvideo.DetailScreens.video;
import static com.privilin.cnrvideo.DetailScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.dba.PlayHistoryDeal;
import com.privilin.cnrvideo.dba.PreloadDeal;
import com.privilin.cnrvideo.dba.SQLManager;
import com.privilin.cnrvideo.model.Preload;
import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.PlayerPlugin;
import com.privilin.cnrvideo.testutil.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TvseriesDetailActivityTest {
	/**
	 * The Robolectric application, used to build the database helpers.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StubServer.start();
		PlayerPlugin.install();
	}

	@Test
	public void favouriteOpensTheSeriesFetchedByIdOrAsStored() throws Exception {
		SQLManager sqm = new SQLManager(app);
		// Series 201 is stored with a placeholder intro, but the screen shows the server's text,
		// so this favourite is fetched by id.
		sqm.InsertCollect(201L, "2012-06-20", "星河往事", "", "2012-06-20", "", "201", 0, 0L, "剧情", "", "", 2012, 6, 30, "旧简介", 2, "");
		// Series 299 is shown from its stored fields: year 2010, and 2 episodes marked complete.
		sqm.InsertCollect(299L, "2012-06-20", "旧剧", "", "2012-06-20", "", "299", 0, 0L, "剧情", "", "", 2010, 2, 2, null, 2, "");
		sqm.release();
		PlayHistoryDeal phd = new PlayHistoryDeal(app);
		// A history row for episode 6 of series 201 makes the continue block appear once it loads.
		phd.InsertPlayHistory(20106L, 201L, 6, 0, 2700000, 2700000, 0, 1, "星河往事 第6集", "", 6, "201");
		phd.release();
		TvseriesDetailActivity a = open(TvseriesDetailActivity.class,
				new Intent().putExtra("tvVideoId", 201).putExtra("from", "collect"));
		assertEquals("星河往事", text(a, R.id.lblVideoTitle));
		assertEquals("一个家族三代人的悲欢离合。", text(a, R.id.lblVideoContent));
		assertEquals("共30集 更新至6集", text(a, R.id.lblVideoJi));
		assertNotNull(withText(a.findViewById(R.id.linearLayJi), "第6集"));
		// History is read after the screen opens, so visibility is polled.
		Async.waitFor("history", () -> a.findViewById(R.id.relaLayPlayedHistory).getVisibility() == View.VISIBLE);
		assertEquals("第6集 " + View.VISIBLE, text(a, R.id.lblPlayedJi) + " " + a.findViewById(R.id.imgbtnPlayContinue).getVisibility());

		TvseriesDetailActivity stored = open(TvseriesDetailActivity.class,
				new Intent().putExtra("tvVideoId", 299).putExtra("from", "collect"));
		assertEquals("旧剧 2010年 2集(全)", text(stored, R.id.lblVideoTitle) + " " + text(stored, R.id.lblVideoYear)
				+ " " + text(stored, R.id.lblVideoJi));
	}

	@Test
	public void episodeGridPlaysTheOneTapped() throws Exception {
		TvseriesDetailActivity a = open(TvseriesDetailActivity.class, video(201));
		assertEquals(View.VISIBLE, a.findViewById(R.id.relaLayBtnplay).getVisibility());
		withText(a.findViewById(R.id.linearLayJi), "第4集").performClick();
		// player checks the intent for series 201, episode 4, not from history, and returns it for
		// the iparts check.
		assertEquals(6, player(a, 201, 4, false).getIntExtra("iparts", 0));
	}

	@Test
	public void historyOffersContinueOrSaysWatched() throws Exception {
		PlayHistoryDeal phd = new PlayHistoryDeal(app);
		// 65,000 ms of progress is 65 s, shown as 01:05 with the minutes padded.
		phd.InsertPlayHistory(20103L, 201L, 3, 0, 65000, 65000, 0, 0, "星河往事 第3集", "", 6, "201");
		// This row belongs to series 202, opened below to check the watched state.
		phd.InsertPlayHistory(20204L, 202L, 4, 0, 0, 2600000, 0, 1, "都市情缘 第4集", "", 4, "202");
		phd.release();
		TvseriesDetailActivity a = open(TvseriesDetailActivity.class, video(201));
		Async.waitFor("history", () -> a.findViewById(R.id.relaLayPlayedHistory).getVisibility() == View.VISIBLE);
		assertEquals("第3集 已看01:05", text(a, R.id.lblPlayedJi) + " " + text(a, R.id.lblPlayedTime));
		a.findViewById(R.id.imgbtnPlayContinue).performClick();
		// Continue plays episode 3 with the from-history flag set.
		player(a, 201, 3, true);

		TvseriesDetailActivity watched = open(TvseriesDetailActivity.class, video(202));
		Async.waitFor("watched", () -> "已看完".equals(text(watched, R.id.lblZuixinbofangjilu)));
		assertEquals(View.GONE, watched.findViewById(R.id.imgbtnPlayContinue).getVisibility());
	}

	@Test
	public void preloadQueuesThePickedEpisodeOnce() throws Exception {
		// External storage is reported mounted for the preload path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TvseriesDetailActivity a = open(TvseriesDetailActivity.class, video(203));
		pickThirdEpisode(a);
		// Queuing hands off to the preload action without showing its screen, and the start is
		// asynchronous.
		Async.waitFor("download screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("com.privilin.cnrvideo.action.nodisplaypreload", shadowOf(a).getNextStartedActivity().getAction());
		PreloadDeal pd = new PreloadDeal(app);
		Preload p = pd.getPreload(20303L);
		pd.release();
		// The stored title repeats the series name before the episode label.
		assertEquals("大宋提刑 大宋提刑 第3集 http://203.0.113.10/VideoStore/media/20303.mp4",
				p.getLoadPlayTitle() + " " + p.getLoadUrl());
		pickThirdEpisode(a);
		// Picking the same episode again only raises the already-queued dialog.
		Async.waitFor("already queued", () -> "缓存队列已存在该剧集！".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	/**
	 * Opens the preload picker, expects five episodes, and picks index 2, the third.
	 */
	private static void pickThirdEpisode(TvseriesDetailActivity a) {
		a.findViewById(R.id.imgbtnPreload).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(5, picker.getListView().getCount());
		shadowOf(picker).clickOnItem(2);
	}

	@Test
	public void cachingAMultiPartMovieListsItsParts() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TvseriesDetailActivity a = open(TvseriesDetailActivity.class, video(102));
		// The tap is repeated inside the poll until the latest dialog has a list.
		Async.waitFor("parts to pick", () -> {
			a.findViewById(R.id.imgbtnPreload).performClick();
			return ShadowAlertDialog.getLatestAlertDialog().getListView() != null;
		});
		// Position 1 is the movie's second part.
		assertEquals("江湖夜雨 第2部分", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(1));
	}

	@Test
	public void regionLimitHidesPlayback() throws Exception {
		// With nativeIp 0 and the video's IP limit set to 1, the region notice shows and playback
		// is hidden.
		Mconst.nativeIp = 0;
		try {
			Intent intent = video(201);
			((com.privilin.cnrvideo.model.Video) intent.getSerializableExtra("video")).setvIP_LIMIT(1);
			TvseriesDetailActivity a = open(TvseriesDetailActivity.class, intent);
			assertEquals(View.VISIBLE, a.findViewById(R.id.iplimit).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.linearLayJi).getVisibility());
			a.findViewById(R.id.imgbtnPlay).performClick();
			assertNull(shadowOf(a).getNextStartedActivity());
		} finally {
			// Restored to 1 because the static value outlives this test.
			Mconst.nativeIp = 1;
		}
	}
}
