/*
 * Drives the variety-show detail screen against the stub server. show opens the screen with an
 * intent and waits for the issue list's adapter, title renders one list row to read its text, and
 * pullUp fakes the pull-to-load gesture at the bottom of the scroll view. The tests check that a
 * tapped issue starts playback, that pulling up appends the next page until nothing is left, and
 * that a favourite opened from the collection shows its stored title and year.
 */
package com.privilin.cnrvideo;

import static com.privilin.cnrvideo.DetailScreens.open;
import static com.privilin.cnrvideo.DetailScreens.player;
import static com.privilin.cnrvideo.DetailScreens.text;
import static com.privilin.cnrvideo.DetailScreens.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privilin.cnrvideo.dba.SQLManager;
import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.Network;
import com.privilin.cnrvideo.testutil.PlayerPlugin;
import com.privilin.cnrvideo.testutil.StubServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VarietyDetailActivityTest {
	private VarietyDetailActivity a;
	private ListView issues;

	@Before
	public void setUp() {
		StubServer.start();
	}

	private void show(Intent intent) throws Exception {
		a = open(VarietyDetailActivity.class, intent);
		issues = a.findViewById(R.id.categoryListView);
		// Waiting for the adapter keeps the row counts below from running before the list is
		// filled.
		Async.waitFor("issues", () -> issues.getAdapter() != null);
	}

	@Test
	public void tappedIssueIsPlayed() throws Exception {
		PlayerPlugin.install();
		show(video(701));
		assertEquals(View.VISIBLE, a.findViewById(R.id.pullUpGettingMore).getVisibility());
		assertEquals(10, issues.getCount());
		assertEquals("欢乐周末 第3期", title(2));
		// Row 2 holds issue 3, so the click is checked against video 701 and issue 3.
		issues.performItemClick(issues, 2, 2);
		player(a, 701, 3, false);
	}

	@Test
	public void pullingUpLoadsTheNextIssuesUntilNoneAreLeft() throws Exception {
		SQLManager sqm = new SQLManager(RuntimeEnvironment.getApplication());
		// A stored favourite of 701 lets the screen be opened from the collection, as the from
		// extra says.
		sqm.InsertCollect(701L, "2012-06-20", "欢乐周末", "", "2012-06-20", "", "701", 0, 0L, "娱乐", "", "", 2012, 12, 12, "", 7, "");
		sqm.release();
		show(new Intent().putExtra("tvVideoId", 701).putExtra("from", "collect"));
		boolean[] onMainThread = { false };
		// The watch sees every request URI and sets the flag if any request ran on the main
		// thread; the flag is read only after the watch is closed.
		try (AutoCloseable watch = Network.watch(uri -> onMainThread[0] |= Looper.getMainLooper().isCurrentThread())) {
			pullUp();
			// The first page held 10 issues, so 12 means the second page brought 2 more, and row
			// 10 is issue 11.
			Async.waitFor("page 2", () -> issues.getCount() == 12);
			assertEquals("欢乐周末 第11期", title(10));
			pullUp();
			Async.waitFor("no more", () -> "该节目无更多期集".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse("fetched on the main thread", onMainThread[0]);
	}

	@Test
	public void favouriteTheServerNoLongerHasOpensAsStored() throws Exception {
		SQLManager sqm = new SQLManager(RuntimeEnvironment.getApplication());
		sqm.InsertCollect(799L, "2012-06-20", "旧综艺", "", "2012-06-20", "", "799", 0, 0L, "娱乐", "", "", 2010, 1, 1, null, 7, "");
		sqm.release();
		a = open(VarietyDetailActivity.class, new Intent().putExtra("tvVideoId", 799).putExtra("from", "collect"));
		// The title and year shown here come from the favourite row inserted above, with 2010 as
		// its year.
		assertEquals("旧综艺 2010年", text(a, R.id.lblVideoTitle) + " " + text(a, R.id.lblVideoYear));
	}

	private String title(int position) {
		View row = issues.getAdapter().getView(position, null, issues);
		return ((TextView) row.findViewById(R.textview.zy_video_detail_list_item)).getText().toString();
	}

	/** Scrolls to the end of the page, drags it up and lets it spring back. */
	private void pullUp() {
		View page = a.findViewById(R.id.scrollView_videoDetail);
		// Scrolling far past the end leaves the page at its bottom, where the pull-up gesture
		// counts.
		page.scrollTo(0, 10000);
		long t = SystemClock.uptimeMillis();
		// The drag moves up 300 pixels in steps, from y 400 to 100, all with one timestamp.
		int[] ys = { 400, 380, 300, 200, 100 };
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int y : ys) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 100, 0));
		// One second on the main looper lets the page spring back and start the load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
