package com.privilin.cnrvideo.util;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** FileDownloader's loop runs on this pool and waits for the DownloadThread it puts on it. */
public class PreloadThreadPoolWrapTest {
	@Test
	public void aTaskCanWaitForAnotherOnThePool() throws Exception {
		final CountDownLatch threadRan = new CountDownLatch(1);
		final CountDownLatch loopEnded = new CountDownLatch(1);
		PreloadThreadPoolWrap.getThreadPool().executeTask(new Runnable() {
			public void run() {
				PreloadThreadPoolWrap.getThreadPool().executeTask(new Runnable() {
					public void run() {
						threadRan.countDown();
					}
				});
				try {
					if (threadRan.await(5, TimeUnit.SECONDS)) {
						loopEnded.countDown();
					}
				} catch (InterruptedException e) {
				}
			}
		});
		assertTrue(loopEnded.await(10, TimeUnit.SECONDS));
	}
}
