/*
 * Drives NewsDetailActivity with clips from the stub server in two forms. One is a bare Video
 * holding only an id, as the home row passes it. The other is a NewsVideo fetched and parsed in
 * advance by newsVideo, as the news list passes it. Play history is seeded through PlayHistoryDeal
 * before opening, so the latest-play line and the continue button have a row to show. The tests
 * then check the player intent, the sohuCollect row and the preload queue.
 */
package com.privilin.cnrvideo;

import static com.privilin.cnrvideo.DetailScreens.open;
import static com.privilin.cnrvideo.DetailScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.dba.CMyHelper;
import com.privilin.cnrvideo.dba.PlayHistoryDeal;
import com.privilin.cnrvideo.dba.PreloadDeal;
import com.privilin.cnrvideo.httputil.HttpUtil;
import com.privilin.cnrvideo.model.NewsVideo;
import com.privilin.cnrvideo.model.Video;
import com.privilin.cnrvideo.player.MAppPlayer;
import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.Network;
import com.privilin.cnrvideo.testutil.PlayerPlugin;
import com.privilin.cnrvideo.testutil.StubServer;
import com.privilin.cnrvideo.util.JSONToObj;

import java.util.concurrent.locks.LockSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
	/**
	 * The clip's media URL. The seeded history, the player intent and the queued preload must all
	 * carry it unchanged.
	 */
	private static final String CLIP = "http://203.0.113.10/VideoStore/media/220101.mp4";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StubServer.start();
	}

	/** The news list hands the clip itself. */
	private static Intent newsVideo(long id) throws Exception {
		// Uses the app's own URL template and JSONToObj parser, so the extra matches what the news
		// list would hand over.
		String body = HttpUtil.getResponseString(String.format(Mconst.GET_NEWS_VIDEO, id));
		return new Intent().putExtra("newsVideo", JSONToObj.toNewsVideo(new JSONObject(body)));
	}

	@Test
	public void homeRowFetchesTheClipByIdAndListsRelatedOnes() throws Exception {
		PlayHistoryDeal phd = new PlayHistoryDeal(app);
		// The screen later renders this seeded row as 已看00:30 in its latest-play line.
		phd.InsertPlayHistory(2201L, 0L, 1, 0, 30000, 30000, 0, 0, "京城迎来入夏首场强降雨", CLIP, 1, "9");
		phd.release();
		Video home = new Video();
		home.setTvVideoId(2201L);
		NewsDetailActivity a;
		// A slow network: the clip's details come after the play history.
		try (AutoCloseable slow = Network.watch(
				uri -> LockSupport.parkNanos(uri.toString().contains("getnewsbyid") ? 1000000000L : 0))) {
			// The watch hook runs for every request. It parks only requests for getnewsbyid, for
			// one second, so the history lookup completes before the clip details arrive. Closing
			// the resource removes the hook once the screen is open.
			a = open(NewsDetailActivity.class, new Intent().putExtra("newsVideo", home));
		}
		assertEquals("京城迎来入夏首场强降雨", text(a, R.id.lblVideoTitle));
		// Length, date and content come from the fetched clip, since the bare Video carries only
		// the id.
		assertEquals("01:35 2012-06-18 09:30", text(a, R.id.lblVideoLength) + " " + text(a, R.id.lblVideoYear));
		assertEquals("气象台发布暴雨蓝色预警，市民出行注意安全。", text(a, R.id.lblVideoContent));
		Async.waitFor("history", () -> "最新播放记录：已看00:30".equals(text(a, R.id.lblZuixinbofangjilu)));
		ListView related = a.findViewById(R.id.categoryListView);
		Async.waitFor("related", () -> related.getAdapter() != null);
		assertEquals(5, related.getCount());
		View section = a.findViewById(R.id.relaLayBtnplay);
		// Idling lets layout run so the section has a height; isShown alone would also pass for a
		// zero-size view.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("相关视频 shown", section.isShown() && section.getHeight() > 0);
		// The first related item opens another news detail screen, handed a NewsVideo for clip
		// 2202.
		related.performItemClick(related, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2202L, (long) ((NewsVideo) next.getSerializableExtra("newsVideo")).get_videoId());
	}

	@Test
	public void playAndContinueOpenThePlayerOnTheClipUrl() throws Exception {
		PlayHistoryDeal phd = new PlayHistoryDeal(app);
		phd.InsertPlayHistory(2201L, 0L, 1, 0, 30000, 30000, 0, 0, "京城迎来入夏首场强降雨", CLIP, 1, "9");
		phd.release();
		PlayerPlugin.install();
		NewsDetailActivity a = open(NewsDetailActivity.class, newsVideo(2201));
		a.findViewById(R.id.imgbtnPlay).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(MAppPlayer.class.getName(), play.getComponent().getClassName());
		// One joined string checks five extras. The defaults -1, 0 and true differ from the
		// expected values, so a missing extra fails. Play must send playerType 0, subject 9,
		// playId 2201 and playFromHistory false. Continue, tapped once the history line has
		// loaded, sends true.
		assertEquals(CLIP + " 0 9 2201 false", play.getStringExtra("url") + " " + play.getIntExtra("playerType", -1)
				+ " " + play.getLongExtra("subjectId", 0) + " " + play.getLongExtra("playId", 0)
				+ " " + play.getBooleanExtra("playFromHistory", true));
		Async.waitFor("history", () -> "最新播放记录：已看00:30".equals(text(a, R.id.lblZuixinbofangjilu)));
		a.findViewById(R.id.imgbtnPlayContinue).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("playFromHistory", false));
	}

	@Test
	public void collectStoresTheClipWithItsFreeFlag() throws Exception {
		NewsDetailActivity a = open(NewsDetailActivity.class, newsVideo(2201));
		a.findViewById(R.id.imgbtncollecton).performClick();
		Async.waitFor("collected", () -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		Cursor c = new CMyHelper(app).getReadableDatabase()
				.rawQuery("select title, director, videoType from sohuCollect where id=2201", null);
		assertTrue(c.moveToFirst());
		// For this news clip the stored director column holds "0" and videoType holds 22.
		assertEquals("京城迎来入夏首场强降雨 0 22", c.getString(0) + " " + c.getString(1) + " " + c.getInt(2));
		c.close();
	}

	@Test
	public void preloadQueuesTheClip() throws Exception {
		// Storage must report mounted, or preload ends at the storage alert instead of queueing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NewsDetailActivity a = open(NewsDetailActivity.class, newsVideo(2201));
		a.findViewById(R.id.imgbtnPreload).performClick();
		// The toast is checked at once, while the queue row is awaited, since it appears later.
		assertEquals("已成功加入下载队列", ShadowToast.getTextOfLatestToast());
		PreloadDeal pd = new PreloadDeal(app);
		Async.waitFor("queued", () -> pd.hasPreload(2201L));
		assertEquals(CLIP, pd.getPreload(2201L).getLoadUrl());
		pd.release();
	}
}
