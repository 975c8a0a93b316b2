/*
 * Checks the live channel list against the stub server and the handoff to an external player
 * plug-in, plus two error paths: a server that cannot be reached and no network at all. The tapped
 * channel goes to the plug-in as a started service, and the plug-in's broadcast reply drives the
 * waiting bar.
 */
package com.privilin.cnrvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.PlayerPlugin;
import com.privilin.cnrvideo.testutil.StubServer;
import com.privilin.cnrvideo.util.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
	@Before
	public void setUp() {
		StubServer.start();
	}

	/**
	 * Calls start again after each test, since unreachableServerShowsCheckNetwork points
	 * http.proxyPort at a closed port.
	 */
	@After
	public void tearDown() {
		StubServer.start();
	}

	@Test
	public void listsChannelsWithLogosAndHandsTheTappedOneToThePlugin() throws Exception {
		LiveActivity a = Robolectric.buildActivity(LiveActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.mListViewRank);
		// Waits both for three rows and for the first logo to be drawn, because logos arrive after
		// the list.
		Async.waitFor("channels", () -> list.getChildCount() == 3
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.live_logo)).getDrawable() != null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.LinearLayListRank).getVisibility());
		assertEquals("中国之声", ((TextView) list.getChildAt(0).findViewById(R.id.live_name)).getText());

		list.performItemClick(list.getChildAt(0), 0, 0);
		// Without the plug-in installed, a tap only shows a toast naming its package and starts no
		// service.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(Tools.PLAYER_PACKAGE));
		assertNull(shadowOf(a).getNextStartedService());

		// Once the plug-in is installed, the tap starts its service for the second channel with
		// that channel's node id and no content id.
		PlayerPlugin.install();
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent service = shadowOf(a).getNextStartedService();
		assertEquals(Tools.PLAYER_PACKAGE, service.getPackage());
		assertEquals("LN2", service.getStringExtra("omsNodeId"));
		assertNull(service.getStringExtra("omsContentId"));

		// the plug-in answers: 1 = waiting
		a.sendBroadcast(new Intent("com.cmv.sdk.AppactReceive").putExtra("Cmv_ErrorCode", 1));
		Async.waitFor("waiting bar", () -> a.findViewById(R.id.progressBarWaiting).getVisibility() == View.VISIBLE);
	}

	@Test
	public void unreachableServerShowsCheckNetwork() throws Exception {
		// Binding port 0 gets a free port, and closing it leaves a port nothing listens on; using
		// it as the proxy port makes every request fail to connect.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		LiveActivity a = Robolectric.buildActivity(LiveActivity.class).setup().get();
		Async.waitFor("the error", () -> a.findViewById(R.layout.checknetwork_error).getVisibility() == View.VISIBLE);
		// Idling runs whatever is still posted; afterwards the loading area must still be shown
		// and the list hidden.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayListLoading).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.LinearLayListRank).getVisibility());
	}

	@Test
	public void withoutNetworkShowsCheckNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the activity shows the error at once, without waiting on a
		// request.
		shadowOf(cm).setActiveNetworkInfo(null);
		LiveActivity a = Robolectric.buildActivity(LiveActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.layout.checknetwork_error).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.LinearLayListRank).getVisibility());
	}
}
