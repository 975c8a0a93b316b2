/*
 * Checks the app-recommendation screen. It asks for its list through DownloadService, which the
 * test starts by hand from the intent the activity queued, and then shows three apps with logos.
 * Entering an APK app logs the download to the stub and hands the fetched file to the package
 * installer, while a web app opens its page through a view intent.
 */
package com.privilin.cnrvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privilin.cnrvideo.httputil.DownloadService;
import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.StubServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
	@Before
	public void setUp() {
		StubServer.start();
		// Clears stub state so the logs array read below starts with this test's entry.
		StubServer.reset();
	}

	/** The list with logos; an APK is logged, downloaded and handed to the installer; a web link opens. */
	@Test
	public void listsAppsDownloadsApkAndOpensWebLink() throws Exception {
		ProductActivity activity = Robolectric.buildActivity(ProductActivity.class).setup().get();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent service = app.getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		// Robolectric records the service start but does not run it; building the service and
		// calling startCommand performs the request.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);

		ListView list = activity.findViewById(R.id.mListView);
		Async.waitFor("three apps", () -> list.getChildCount() == 3);
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayLoading).getVisibility());
		assertEquals("星河阅读", ((TextView) list.getChildAt(1).findViewById(R.id.appTitle)).getText().toString());
		// The logo loads after the row exists, so it has its own wait.
		Async.waitFor("logo", () -> ((ImageView) list.getChildAt(0).findViewById(R.id.appLogo)).getDrawable() != null);

		list.getChildAt(0).findViewById(R.id.appEnter).performClick();
		JSONObject log = new JSONObject(StubServer.control("state")).getJSONArray("logs").getJSONObject(0);
		assertEquals("appdownloadlog 1", log.getString("method") + " " + log.getString("appid"));
		// The APK download finishes asynchronously; peek leaves the intent queued for the next
		// line to take.
		Async.waitFor("installer", () -> app.peekNextStartedActivity() != null);
		Intent install = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("music.apk", apk.getName());
		assertEquals(65536, apk.length());

		list.getChildAt(1).findViewById(R.id.appEnter).performClick();
		assertEquals("http://203.0.113.10/VideoStore/web/reader.html", app.getNextStartedActivity().getDataString());
	}
}
