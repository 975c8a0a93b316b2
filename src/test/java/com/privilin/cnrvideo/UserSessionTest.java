/*
 * Logs in through the login form against the stub server. It then checks that a fresh home page
 * restores the user after the in-memory user in Mconst is cleared, and that logging out from that
 * page clears the user for good. The helper start builds the home page and runs the main looper
 * for two seconds, because the page reads the login state only after that delay.
 */
package com.privilin.cnrvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.Network;
import com.privilin.cnrvideo.testutil.StubServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A login is kept over the next start of the home page until the user logs out there. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {
	@Test
	public void loginLastsOverARestartUntilLogOut() throws Exception {
		StubServer.start();
		Network.wifi();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtUser)).setText("tester");
		((EditText) login.findViewById(R.id.txtPwd)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		Async.waitFor("login", login::isFinishing);

		// Clearing the static user makes the next home page rebuild it from what the login stored,
		// not from memory.
		Mconst.user = null;
		NewActivity home = start();
		assertEquals(10001L, (long) Mconst.user.getId());
		assertEquals("Hi，小星", ((TextView) home.findViewById(R.id.lblNickName)).getText().toString());
		home.findViewById(R.id.imgbtnExit).performClick();
		assertNull(Mconst.user);

		// A second start after logout must not bring the user back, and the login button shows
		// instead.
		NewActivity next = start();
		assertNull(Mconst.user);
		assertEquals(View.VISIBLE, next.findViewById(R.id.imgbtnLogin).getVisibility());
	}

	/** The home page reads the login state two seconds after it starts. */
	private static NewActivity start() {
		NewActivity a = Robolectric.buildActivity(NewActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return a;
	}
}
