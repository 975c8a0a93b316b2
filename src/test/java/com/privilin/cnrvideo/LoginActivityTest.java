/*
 * Checks the login screen. A status 0 answer stores the user in preferences and in Mconst and
 * closes the screen. Every refusal is shown as a toast or an alert without storing anyone. The
 * register and change-password links start their intents. Each test begins with Mconst.user
 * cleared and a fresh activity against the stub server.
 */
package com.privilin.cnrvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity activity;

	@Before
	public void setUp() {
		StubServer.start();
		Mconst.user = null;
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void statusZeroStoresTheUserAndCloses() throws Exception {
		StubServer.reset();
		login("tester", "123456");
		Async.waitFor("login", activity::isFinishing);
		String state = StubServer.control("state");
		// The stub server's record of the request must not contain pwd, while user and uid travel
		// in the query of a POST.
		assertFalse(state.contains("pwd"));
		assertTrue(state.contains("POST http://203.0.113.10/VideoStore/user.cli?method=login&user=tester&uid="));
		// The preferences file named setting must hold the login flag, the id and the pass port
		// from the answer.
		SharedPreferences prefs = activity.getSharedPreferences("setting", 0);
		assertTrue(prefs.getBoolean("user_login", false));
		assertEquals(10001L, prefs.getLong("user_id", 0));
		assertEquals("tester@example.com", prefs.getString("user_passPort", ""));
		assertEquals(10001L, (long) Mconst.user.getId());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusalsAreShownAndNobodyIsStored() throws Exception {
		// An empty user is refused with a toast, and a password of one space counts as missing.
		login("", "123456");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		login("tester", " ");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// A wrong password and an inactive account come back from the server and are shown as
		// alerts.
		assertEquals("用户名或密码错误", alertAfter("tester", "654321"));
		assertEquals("用户未激活，请先登录您的个人邮箱点击邮件中的激活链接", alertAfter("newbie", "123456"));
		// Port 1 as the proxy port makes the request fail, which is shown as a network error
		// alert; StubServer.start in finally runs even if the assert fails, before the offline
		// check.
		System.setProperty("http.proxyPort", "1");
		try {
			assertEquals("网络异常,请重试！", alertAfter("tester", "123456"));
		} finally {
			StubServer.start();
		}
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the alert text differs from the failed-request one.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("网络不可用，请检查网络设置", alertAfter("tester", "123456"));
		// None of the refusals stored a user or closed the screen.
		assertNull(Mconst.user);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void registerSendsItsActionAndChangePasswordOpensTheBrowserOnRepass() {
		activity.findViewById(R.id.btnRe).performClick();
		assertEquals("com.privilin.cnrvideo.action.reg", shadowOf(activity).getNextStartedActivity().getAction());

		// The change-password link puts Mconst.uid into the repass url and opens it with a view
		// intent aimed at a fixed browser package.
		Mconst.uid = "dev1";
		activity.findViewById(R.id.lblXiugaiMima).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://203.0.113.10:8080/VideoStore/user.cli?method=repass&uid=dev1", intent.getDataString());
		assertEquals("com.android.browser", intent.getComponent().getPackageName());
	}

	private void login(String user, String pwd) {
		((EditText) activity.findViewById(R.id.txtUser)).setText(user);
		((EditText) activity.findViewById(R.id.txtPwd)).setText(pwd);
		activity.findViewById(R.id.btnLogin).performClick();
	}

	private String alertAfter(String user, String pwd) throws Exception {
		// Resetting first makes the wait see only the dialog this login raises, not one left over
		// from an earlier call.
		ShadowAlertDialog.reset();
		login(user, pwd);
		Async.waitFor("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
