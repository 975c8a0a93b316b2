/*
 * Exercises the search screen: empty-keyword handling, launching SearchResultActivity with the
 * typed or tapped word, hot words fetched from the stub and cached in VideoService for the next
 * visit, and the search history list. Tests treat the private mSearchUtils field becoming non-null
 * as the sign that the hot-word answer has been handled. The stub's hot list is overridden through
 * control and restored with reset.
 */
package com.privilin.cnrvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privilin.cnrvideo.dba.VideoService;
import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.StubServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The search screen: keyword box, hot words from the stub server, search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	/**
	 * The stub's hot words, in the order the eight buttons show them.
	 */
	private static final String[] HOT = { "星际归途", "欢乐周末", "江湖夜雨", "星河往事", "黄金密码", "大宋提刑",
			"音乐之声", "三城记" };

	@Before
	public void setUp() {
		StubServer.start();
	}

	private static SearchActivity open() {
		return Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	/**
	 * Asserts the next started activity is the result screen, then returns the word it carries;
	 * this consumes that intent.
	 */
	private static String searched(SearchActivity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("word");
	}

	private static String[] buttons(SearchActivity a) {
		// Button ids in display order, matching HOT's order.
		int[] ids = { R.id.bt01, R.id.bt02, R.id.bt03, R.id.bt04, R.id.bt05, R.id.bt06, R.id.bt07, R.id.bt08 };
		String[] texts = new String[8];
		for (int i = 0; i < 8; i++) {
			texts[i] = ((Button) a.findViewById(ids[i])).getText().toString();
		}
		return texts;
	}

	@Test
	public void keywordOpensTheResultScreenAndAnEmptyBoxShakes() {
		SearchActivity a = open();
		TextView box = (TextView) a.findViewById(R.id.AutoCompleteTextView01);
		a.findViewById(R.id.btSearch).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNotNull(a.findViewById(R.id.searchtextlayout).getAnimation());
		assertNull(shadowOf(a).getNextStartedActivity());

		box.setText("星");
		a.findViewById(R.id.btSearch).performClick();
		assertEquals("星", searched(a));
	}

	@Test
	public void hotWordsComeFromTheServerAreKeptForTheNextVisitAndSearchOnTap() throws Exception {
		final SearchActivity a = open();
		// Polls the first button until the server's list replaces what was shown.
		Async.waitFor("hot words", () -> "星际归途".equals(buttons(a)[0]));
		assertEquals(Arrays.asList(HOT), Arrays.asList(buttons(a)));

		// the next visit shows them before the server answers
		final SearchActivity b = open();
		assertEquals(Arrays.asList(HOT), Arrays.asList(buttons(b)));
		// Waits for the second visit's answer to be handled before tapping.
		Async.waitFor("second answer", () -> ReflectionHelpers.getField(b, "mSearchUtils") != null);

		b.findViewById(R.id.bt02).performClick();
		assertEquals("欢乐周末", searched(b));
		assertEquals("欢乐周末", ((TextView) b.findViewById(R.id.AutoCompleteTextView01)).getText().toString());
		// 0xffffffff is opaque white, the text colour of the tapped button.
		assertEquals(0xffffffff, ((Button) b.findViewById(R.id.bt02)).getCurrentTextColor());
	}

	@Test
	public void hotWordsAreStoredOnceOverTwoVisits() throws Exception {
		for (int visit = 0; visit < 2; visit++) {
			SearchActivity s = open();
			Async.waitFor("hot words", () -> ReflectionHelpers.getField(s, "mSearchUtils") != null);
		}
		// Both visits receive the same eight words. getHotWords1 returning exactly HOT shows they
		// were not stored twice.
		assertEquals(Arrays.asList(HOT), new VideoService(RuntimeEnvironment.getApplication()).getHotWords1());
	}

	@Test
	public void emptyHotWordListLeavesTheButtons() throws Exception {
		// Makes the stub answer with an empty list; reset in finally restores it for the other
		// tests.
		StubServer.control("hot?words=");
		try {
			final SearchActivity a = open();
			String[] shown = buttons(a);
			Async.waitFor("the answer", () -> ReflectionHelpers.getField(a, "mSearchUtils") != null);
			// The buttons after the empty answer equal those before it, so an empty list changes
			// nothing.
			assertEquals(Arrays.asList(shown), Arrays.asList(buttons(a)));
		} finally {
			StubServer.reset();
		}
	}

	@Test
	public void searchesAreListedOnceTappedToSearchAgainAndClearedAll() {
		SearchActivity a = open();
		TextView box = (TextView) a.findViewById(R.id.AutoCompleteTextView01);
		for (String word : new String[] { "星", "不存在", "星" }) {
			box.setText(word);
			a.findViewById(R.id.btSearch).performClick();
			searched(a);
		}
		ListView list = (ListView) a.findViewById(R.id.listView1);
		// Robolectric lays out no list rows by itself; populateItems creates them so getChildAt
		// works.
		shadowOf(list).populateItems();
		// Three searches give two rows, because the repeated word is listed once: it takes row 0
		// and the other word row 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("不存在", ((TextView) list.getChildAt(1).findViewById(R.id.hotword)).getText().toString());

		shadowOf(list).performItemClick(1);
		assertEquals("不存在", searched(a));

		a.findViewById(R.id.clearall).performClick();
		assertEquals(0, list.getAdapter().getCount());
		// Clearing empties both the adapter and the stored history.
		assertEquals(0, new VideoService(a).getHotWords().size());
	}
}
