/*
 * Drives the category screen against the stub server: paging the movie grid, switching tabs, the
 * filter panel, opening detail and player screens, dropping a late answer, and the no-network
 * state. start waits for the first movie page of 15 items and idles the main looper so the grid
 * has child views. tab clicks a tab button and waits for that tab's first page: the news tab
 * counts as loaded when its list is visible with 6 rows, and the TV series tab when the grid's
 * first item has category id 2. Counts such as 15, 17, 4 and 6 come from the stub server's data.
 */
package com.privilin.cnrvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privilin.cnrvideo.model.NewsVideo;
import com.privilin.cnrvideo.model.Video;
import com.privilin.cnrvideo.player.MAppPlayer;
import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.Network;
import com.privilin.cnrvideo.testutil.StubServer;
import com.privilin.cnrvideo.views.Panel;

import com.privilin.common.http.HttpGetResult;
import com.privilin.common.pool.ThreadPoolManager;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
	private CategoryActivity a;
	private GridView grid;

	/**
	 * Each test starts the stub server before building the activity, because the activity asks for
	 * its first page as soon as it is set up.
	 */
	@Before
	public void setUp() {
		StubServer.start();
	}

	private void start() throws InterruptedException {
		a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		grid = (GridView) a.findViewById(R.id.channel_view_container_grid);
		Async.waitFor("movies page 1", () -> grid.getAdapter() != null && grid.getCount() == 15);
		idle();// lays the grid out
	}

	private void idle() {
		// Runs the main-looper tasks due within one second of fake time, which runs posted results
		// and layout work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private ListView tab(int button) throws InterruptedException {
		a.findViewById(button).performClick();
		final ListView list = (ListView) a.findViewById(R.id.channel_view_container_list);
		Async.waitFor("the tab's first page", () -> button == R.id.btnNews
				? list.getVisibility() == View.VISIBLE && list.getCount() == 6
				: grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null
						&& ((Video) grid.getAdapter().getItem(0)).getCategoryId() == 2);
		idle();
		return list;
	}

	@Test
	public void browsesMoviesPagesAtTheEndAndListsTheNews() throws Exception {
		start();
		assertEquals("星际归途", ((Video) grid.getAdapter().getItem(0)).getSubjectTitle());
		// a recycled free cell shows the paid marker again for a paid item (104)
		View cell = grid.getAdapter().getView(3, grid.getAdapter().getView(0, null, grid), grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.vip_img).getVisibility());

		// the user scrolls to the end and lets go (Robolectric's frames don't finish a fling)
		grid.setSelection(grid.getCount() - 1);
		idle();
		// Calling the listener directly with SCROLL_STATE_IDLE while the last item is selected is
		// what asks for page 2, so the count grows from 15 to 17.
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Async.waitFor("movies page 2 appended", () -> grid.getCount() == 17);

		ListView list = tab(R.id.btnNews);
		// Showing the news list hides the grid.
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals("京城迎来入夏首场强降雨", ((NewsVideo) list.getAdapter().getItem(0)).get_videoTitle());
	}

	/** Clicks the filter row with this text in one of the panel's lists; returns the row's label. */
	private TextView row(int listId, String text) {
		ListView list = (ListView) a.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row is a ViewGroup whose first child is the label; only rows currently laid out
			// as children of the list are searched.
			TextView label = (TextView) ((android.view.ViewGroup) list.getChildAt(i)).getChildAt(0);
			if (text.equals(label.getText().toString())) {
				return label;
			}
		}
		throw new AssertionError(text + " not in the list");
	}

	@Test
	public void filterPanelReloadsOnConfirmAndBackDropsTheChoice() throws Exception {
		start();
		Panel panel = (Panel) a.findViewById(R.id.topPanel);
		a.findViewById(R.id.imgbtnCondition).performClick();
		idle();
		assertTrue(panel.isOpen());
		((View) row(R.id.categoryListView, "科幻").getParent()).performClick();
		idle();
		a.findViewById(R.id.panelBtnConfirm1).performClick();
		idle();
		// Confirm closes the panel and reloads the grid with only the chosen type.
		assertFalse(panel.isOpen());
		Async.waitFor("science fiction only", () -> grid.getCount() == 4);
		for (int i = 0; i < 4; i++) {
			assertEquals("科幻", ((Video) grid.getAdapter().getItem(i)).getTypeName());
		}

		a.findViewById(R.id.imgbtnCondition).performClick();
		idle();
		((View) row(R.id.categoryListView, "动作").getParent()).performClick();
		idle();
		// A selected row has a background; at this point the choice is still pending.
		assertNotNull(row(R.id.categoryListView, "动作").getBackground());
		// Back closes the panel without confirming, so reopening it shows the earlier confirmed
		// choice and not the pending one.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(panel.isOpen());
		a.findViewById(R.id.imgbtnCondition).performClick();
		idle();
		assertNull(row(R.id.categoryListView, "动作").getBackground());
		assertNotNull(row(R.id.categoryListView, "科幻").getBackground());
	}

	@Test
	public void opensDetailByCategoryAndPlaysNewsFromTheList() throws Exception {
		start();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// getNextStartedActivity takes the intent off the queue, so each later check sees only the
		// activity its own click started.
		Intent movie = shadowOf(a).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), movie.getComponent().getClassName());
		assertEquals(101L, (long) ((Video) movie.getSerializableExtra("video")).getTvVideoId());

		tab(R.id.btnTvseries);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent series = shadowOf(a).getNextStartedActivity();
		assertEquals(TvseriesDetailActivity.class.getName(), series.getComponent().getClassName());
		assertEquals(201L, (long) ((Video) series.getSerializableExtra("video")).getTvVideoId());

		ListView list = tab(R.id.btnNews);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent news = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(2201L, (long) ((NewsVideo) news.getSerializableExtra("newsVideo")).get_videoId());
		// Opens the news detail screen from the same intent the list sent, then checks that the
		// search key starts the search action.
		NewsDetailActivity detail = DetailScreens.open(NewsDetailActivity.class, news);
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		assertEquals("com.privilin.cnrvideo.action.search", shadowOf(detail).getNextStartedActivity().getAction());

		// The play button inside a news row starts the player directly with that item's media url.
		list.getChildAt(0).findViewById(R.id.palyBtn).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(MAppPlayer.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getStringExtra("url").endsWith("/media/220101.mp4"));
	}

	/** The movies' first page, held back until the TV series tab has loaded, is dropped when it comes. */
	@Test
	public void lateFirstPageOfTheLeftTabIsDropped() throws Exception {
		// The watcher callback blocks any request for category 1's content list on this latch
		// until the TV series tab has loaded.
		final CountDownLatch late = new CountDownLatch(1);
		try (AutoCloseable watch = Network.watch(uri -> {
			if (uri.toString().contains("getcontentlist&category=1&")) {
				try {
					late.await();
				} catch (InterruptedException e) {
				}
			}
		})) {
			a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
			grid = (GridView) a.findViewById(R.id.channel_view_container_grid);
			tab(R.id.btnTvseries);
		} finally {
			late.countDown();
		}
		// The string-request pool shows when the released movie answer has been handled: no active
		// thread and nothing queued.
		ThreadPoolExecutor pool = ThreadPoolManager.getExecutor(HttpGetResult.TAG_STRING);
		Async.waitFor("the movies' answer", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		// Idling delivers the late answer to the main thread; the grid must still show the TV
		// series, so the first click opens id 201.
		idle();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(201L, (long) ((Video) shadowOf(a).getNextStartedActivity().getSerializableExtra("video")).getTvVideoId());
	}

	@Test
	public void withoutNetworkShowsCheckNetworkAndToastsOnTabs() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the activity treat the device as offline from the moment it
		// is built.
		shadowOf(cm).setActiveNetworkInfo(null);
		a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.layout.checknetwork_error).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.LinearLayListRank).getVisibility());
		a.findViewById(R.id.btnNews).performClick();
		assertEquals("没有网络，请检查后重试！", ShadowToast.getTextOfLatestToast());
	}
}
