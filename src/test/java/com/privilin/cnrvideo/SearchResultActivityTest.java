/*
 * Opens the result screen with a word extra, as the search screen does, and checks the stub's
 * matches: the count label, the rows, and which detail screen each category opens. A search run
 * again from this screen's box replaces the results and is recorded in VideoService's history; the
 * word that arrived by intent is not recorded.
 */
package com.privilin.cnrvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privilin.cnrvideo.dba.VideoService;
import com.privilin.cnrvideo.model.Video;
import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.StubServer;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The result screen against the stub server's searchcontentlist. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
	@Before
	public void setUp() {
		StubServer.start();
	}

	private static SearchResultActivity open(String word) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		// The word extra starts the first search as soon as the screen is set up.
		return Robolectric.buildActivity(SearchResultActivity.class, intent.putExtra("word", word)).setup().get();
	}

	private static void waitForLabel(final SearchResultActivity a, final String text) throws Exception {
		// The label changes only when the answer arrives, and by then the progress bar must be
		// hidden.
		Async.waitFor(text, () -> text.equals(((TextView) a.findViewById(R.id.search_result)).getText().toString()));
		assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
	}

	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/**
	 * Taps a result, checks which screen opened, and returns the tvVideoId of the Video it was
	 * handed.
	 */
	private static long opened(SearchResultActivity a, int position, Class<?> screen) {
		ListView list = (ListView) a.findViewById(R.id.searchresult_listview);
		shadowOf(list).performItemClick(position);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return ((Video) i.getSerializableExtra("video")).getTvVideoId();
	}

	@Test
	public void resultsAreCountedAndListedOrSayNoneWhenNothingMatches() throws Exception {
		SearchResultActivity a = open("星");
		waitForLabel(a, "搜到2视频节目");
		ListView list = (ListView) a.findViewById(R.id.searchresult_listview);
		// populateItems builds the rows, which Robolectric otherwise never lays out.
		shadowOf(list).populateItems();
		assertEquals("星际归途", row(list, 0, R.id.lblVideoTitle));
		assertEquals("6集", row(list, 1, R.id.lblVideoLength));
		waitForLabel(open("不存在"), "对不起没搜到相关节目");
	}

	@Test
	public void searchesAgainInPlaceAndOpensDetailScreensByCategory() throws Exception {
		SearchResultActivity a = open("星");
		waitForLabel(a, "搜到2视频节目");
		// Movie 101 and series 201 each open their own detail screen, chosen by the result's
		// category.
		assertEquals(101L, opened(a, 0, MovieDetailActivity.class));
		assertEquals(201L, opened(a, 1, TvseriesDetailActivity.class));

		TextView box = (TextView) a.findViewById(R.id.AutoCompleteTextView01);
		// the box has the focus, as on a device (Robolectric reports none unless told)
		shadowOf(a).setCurrentFocus(box);
		box.setText("");
		a.findViewById(R.id.btSearch).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNotNull(a.findViewById(R.id.searchtextlayout).getAnimation());

		box.setText("欢乐");
		a.findViewById(R.id.btSearch).performClick();
		// The spinner shows while the new request runs.
		assertEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());
		waitForLabel(a, "搜到1视频节目");
		assertEquals(701L, opened(a, 0, VarietyDetailActivity.class));
		box.setText("不存在");
		a.findViewById(R.id.btSearch).performClick();
		waitForLabel(a, "对不起没搜到相关节目");
		// Only searches typed here are recorded; the initial word from the intent is absent from
		// the history.
		assertEquals("[欢乐, 不存在]", new VideoService(a).getHotWords().toString());
	}
}
