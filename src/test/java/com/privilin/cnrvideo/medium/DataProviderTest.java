/*
 * Sends requests to the stub server through the DataProvider singleton and collects what arrives
 * at a Listener. The Listener's callbacks assert they run on the main looper, then record the
 * holder or status in order. Lists come parsed into a DataHolder, a failing HTTP status reaches
 * onNoData, and an image loads in the background once, then comes straight from the disk cache.
 */
package com.privilin.cnrvideo.medium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;
import android.widget.ImageView;

import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Lists and images from the stub server through DataProvider, delivered on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
	private static final String API = "http://203.0.113.10/VideoStore/user.cli?method=";

	@Before
	public void setUp() {
		StubServer.start();
		// as SohuApplication.onCreate does
	}

	private static class Listener implements DataProvider.DataListener {
		/**
		 * Holds DataHolder objects from onDataReady and Integer statuses from onNoData, in arrival
		 * order.
		 */
		final List<Object> results = new ArrayList<Object>();

		public void onDataReady(DataProvider.DataHolder data) {
			// The thread is checked before recording, so a result is recorded only when it is
			// delivered on the main looper.
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			results.add(data);
		}

		public void onNoData(int status) {
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			results.add(status);
		}
	}

	@Test
	public void listArrivesParsedOnTheMainThread() throws Exception {
		final Listener l = new Listener();
		DataProvider.getInstance().getData(API + "getcontentlist&category=1&type=all&pageindex=1"
				+ "&pagesize=15&area=all&year=all&mobile=phone&pushType=2&channelId=1002", l,
				DataProvider.PARSE_VIDEO_LIST);
		Async.waitFor("list", () -> !l.results.isEmpty());
		DataProvider.DataHolder holder = (DataProvider.DataHolder) l.results.get(0);
		assertEquals(15, holder.mVideoList.size());
		assertEquals("101", holder.mVideoList.get(0).getSubjectId());
	}

	@Test
	public void httpErrorGoesToOnNoData() throws Exception {
		final Listener l = new Listener();
		DataProvider.getInstance().getData(API + "nosuchmethod", l, DataProvider.PARSE_VIDEO_LIST);
		Async.waitFor("answer", () -> !l.results.isEmpty());
		// An unknown method name gets 404 from the stub server, passed on as the onNoData status.
		assertEquals(404, l.results.get(0));
	}

	@Test
	public void imageComesFromTheServerThenFromTheDiskCache() throws Exception {
		String url = "http://203.0.113.10/VideoStore/pic/101_s.png";
		final ImageView first = view(url);
		DataProvider.getInstance().getImage(url, first, 2);
		// With nothing cached, the first call returns before any drawable is set, and the image
		// appears later.
		assertNull(first.getDrawable());
		Async.waitFor("image", () -> first.getDrawable() != null);

		// a hit on the disk cache is shown at once, without a request
		ImageView second = view(url);
		DataProvider.getInstance().getImage(url, second, 2);
		assertNotNull(second.getDrawable());
		// 120 is the width of the image as decoded from the cache.
		assertEquals(120, second.getDrawable().getIntrinsicWidth());
	}

	private static ImageView view(String tag) {
		ImageView v = new ImageView(RuntimeEnvironment.getApplication());
		v.setTag(tag);
		return v;
	}
}
