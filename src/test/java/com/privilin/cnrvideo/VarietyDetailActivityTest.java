package com.privilin.cnrvideo;

import static com.privilin.cnrvideo.DetailScreens.open;
import static com.privilin.cnrvideo.DetailScreens.player;
import static com.privilin.cnrvideo.DetailScreens.video;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.PlayerPlugin;
import com.privilin.cnrvideo.testutil.StubServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VarietyDetailActivityTest {
	private VarietyDetailActivity a;
	private ListView issues;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		a = open(VarietyDetailActivity.class, video(701));
		issues = a.findViewById(R.id.categoryListView);
		Async.waitFor("issues", () -> issues.getAdapter() != null);
	}

	@Test
	public void tappedIssueIsPlayed() {
		PlayerPlugin.install();
		assertEquals(10, issues.getCount());
		assertEquals("欢乐周末 第3期", title(2));
		issues.performItemClick(issues, 2, 2);
		player(a, 701, 3, false);
	}

	@Test
	public void pullingUpLoadsTheNextIssuesUntilNoneAreLeft() {
		View more = a.findViewById(R.id.pullUpGettingMore);
		assertEquals(View.VISIBLE, more.getVisibility());
		pullUp();
		assertEquals(12, issues.getCount());
		assertEquals("欢乐周末 第11期", title(10));
		pullUp();
		assertEquals("该节目无更多期集", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, more.getVisibility());
	}

	private String title(int position) {
		View row = issues.getAdapter().getView(position, null, issues);
		return ((TextView) row.findViewById(R.textview.zy_video_detail_list_item)).getText().toString();
	}

	/** Scrolls to the end of the page, drags it up past its end and lets it spring back. */
	private void pullUp() {
		View page = a.findViewById(R.id.scrollView_videoDetail);
		page.scrollTo(0, 10000);
		long t = SystemClock.uptimeMillis();
		int[] ys = { 400, 380, 300, 200, 100 };
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int y : ys) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
