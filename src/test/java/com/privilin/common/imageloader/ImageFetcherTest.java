/*
 * Drives ImageFetcher against images served by the stub. It waits on the main looper for the loads
 * that run in the background, then reads the results from the views and from SohuVideoPhoneCache's
 * image cache.
 */
package com.privilin.common.imageloader;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import com.privilin.cnrvideo.medium.SohuVideoPhoneCache;
import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ImageFetcher on a recycled list view: scaled to the size given, never an earlier url's image. */
@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {
	private static final String PIC = "http://203.0.113.10/VideoStore/pic/";

	@Before
	public void setUp() {
		StubServer.start();
	}

	@Test
	public void recycledViewKeepsTheNewUrlsImageScaled() throws Exception {
		// The two 255s are the size that images are fitted into; the 120x90 image is smaller in
		// both sides, so it keeps its size.
		ImageFetcher fetcher = new ImageFetcher(RuntimeEnvironment.getApplication(), 255, 255);
		final ImageView small = new ImageView(RuntimeEnvironment.getApplication());
		fetcher.loadImage(PIC + "104_s.png", small); // 120x90, kept as it is
		Async.waitFor("small image", () -> small.getDrawable() != null);
		assertEquals(120, small.getDrawable().getIntrinsicWidth());

		// the row is reused before its first image (480x270) answers; the second one is cached,
		// and the big one is shown (from the cache) in its own view scaled to fit 255x255
		final ImageView row = new ImageView(RuntimeEnvironment.getApplication());
		fetcher.loadImage(PIC + "105_hb.png", row);
		fetcher.loadImage(PIC + "104_s.png", row);
		// the answer is cached in the same main-thread callback that would paint it
		Async.waitFor("first image", () -> SohuVideoPhoneCache.getOtherPageImageCache()
				.get((PIC + "105_hb.png").hashCode()) != null);
		// The row is still 120 wide, so the late 480-wide answer did not replace the image the row
		// now asks for.
		assertEquals(120, row.getDrawable().getIntrinsicWidth());

		ImageView big = new ImageView(RuntimeEnvironment.getApplication());
		fetcher.loadImage(PIC + "105_hb.png", big);
		// This is served from the cache with no wait: 480x270 scaled to 255 wide gives a height of
		// 270 * 255 / 480 = 143.4, shown as 143.
		assertEquals(255, big.getDrawable().getIntrinsicWidth());
		assertEquals(143, big.getDrawable().getIntrinsicHeight());
	}
}
