/*
 * Opens the user-agreement screen against the stub server and checks both outcomes of its
 * background fetch: the text shown with its line breaks, or, with no active network, a toast
 * carrying the checknetwork string.
 */
package com.privilin.cnrvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProtocolReadActivityTest {
	@Before
	public void setUp() {
		StubServer.start();
	}

	@Test
	public void showsProtocolTextWithLineBreaks() throws Exception {
		ProtocolReadActivity activity = Robolectric.buildActivity(ProtocolReadActivity.class).setup().get();
		TextView text = activity.findViewById(R.protocol_read_activity.textview_content);
		Async.waitFor("protocol text", () -> text.getText().length() > 0);
		String shown = text.getText().toString();
		// Five lines after splitting on newlines shows the server's breaks survived into the view;
		// the shown text is passed as the failure message.
		assertTrue(shown, shown.startsWith("星河影音用户协议\n一、") && shown.split("\n").length == 5);
	}

	/** The pool thread hands the message to the main thread, where a toast can be shown. */
	@Test
	public void noNetworkShowsTheMessage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A null active network is how the app sees no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(ProtocolReadActivity.class).setup();
		// Polled because setup returns before the pool thread posts the toast.
		Async.waitFor("toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.checknetwork), ShadowToast.getTextOfLatestToast());
	}
}
