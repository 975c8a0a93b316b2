/*
 * Checks the screenless NoDisplayPreloadActivity. With two tasks queued and downloads on mobile
 * data allowed, it starts PreloadActivity's shared static loader and finishes itself, and the
 * downloads carry on after it is destroyed until both files are complete. Tasks are inserted, and
 * stored rows and media files checked, through helpers shared with PreloadActivityTest. tearDown
 * pauses and clears the static loader, which would otherwise outlive the test.
 */
package com.privilin.cnrvideo;

import static com.privilin.cnrvideo.PreloadActivityTest.SIZE;
import static com.privilin.cnrvideo.PreloadActivityTest.insert;
import static com.privilin.cnrvideo.PreloadActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.Network;
import com.privilin.cnrvideo.testutil.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NoDisplayPreloadActivityTest {
	@After
	public void tearDown() {
		// the process ends with the test: no download goes on into the next one
		if (PreloadActivity.loader != null)
			PreloadActivity.loader.PauseDownload();
		// Cleared even when it was already null, so the next test always starts with no loader.
		PreloadActivity.loader = null;
	}

	@Test
	public void addToCacheDownloadsTheQueuedTasksInTheBackgroundAndCloses() throws Exception {
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers storage stats for the external directory, so any free-space check made before
		// downloading has figures to read.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
		// on mobile data, with downloads there allowed
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
				.putBoolean("setDownInMobile", true).commit();
		Network.mobile();
		PreloadActivityTest.netChanged();
		File f1 = insert(70101, "欢乐周末 第1期", 0, 0, 1);
		File f2 = insert(70102, "欢乐周末 第2期", 0, 0, 1);
		Robolectric.buildActivity(NewActivity.class).create();// the launcher

		ActivityController<NoDisplayPreloadActivity> c = Robolectric.buildActivity(NoDisplayPreloadActivity.class,
				new Intent("com.privilin.cnrvideo.action.nodisplaypreload")).setup();
		// The screen finishes by itself. The latest alert is captured while it existed, and the
		// rest of its lifecycle is driven so the downloads must survive its destruction.
		Async.waitFor("closed", () -> c.get().isFinishing());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();// the 2G/3G notice, shown while open
		c.pause().stop().destroy();
		Async.waitFor("both downloaded", () -> stored(70101).getLoadFinish() == 1
				&& stored(70102).getLoadFinish() == 1);
		PreloadActivityTest.assertMedia(70101, f1);
		PreloadActivityTest.assertMedia(70102, f2);
		// The second task's stored byte count must equal the full SIZE, showing it ran to the end.
		assertEquals(SIZE, stored(70102).getLoadCurrentByte().intValue());
		// the second task opens no notice on the closed screen (a device throws there and starts nothing)
		assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
		// the local player reads the progress of the current download here
		assertEquals(Long.valueOf(70102), PreloadActivity.currentLoadPlayId);
		// nothing runs now, so the next "add to cache" starts this screen again
		assertNull(PreloadActivity.loader);
	}
}
