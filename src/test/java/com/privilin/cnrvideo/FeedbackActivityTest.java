/*
 * Walks the feedback form through its checks in order: empty content, a contact that is refused,
 * no network, and then a valid submission that closes the screen and reaches the stub server's
 * state.
 */
package com.privilin.cnrvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
	@Before
	public void setUp() {
		StubServer.start();
		// Starts from a reset stub server so that the first feedback entry read below belongs to
		// this test.
		StubServer.reset();
	}

	/** Content required, contact checked, no network keeps the screen; a valid one reaches the server. */
	@Test
	public void checksThenSendsFeedback() throws Exception {
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText content = activity.findViewById(R.id.txtContent);
		EditText contact = activity.findViewById(R.id.txtTelephone);
		activity.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		content.setText("播放时偶尔卡顿");
		contact.setText("12345");
		activity.findViewById(R.id.btnSubmit).performClick();
		assertEquals("输入联系方式不正确，请重新输入", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored after the offline check.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		contact.setText("tester@example.com");
		activity.findViewById(R.id.btnSubmit).performClick();
		assertEquals(activity.getString(R.string.net_message), ShadowToast.getTextOfLatestToast());
		// When offline, the screen shows the network message and stays open.
		assertFalse(activity.isFinishing());

		shadowOf(cm).setActiveNetworkInfo(network);
		activity.findViewById(R.id.btnSubmit).performClick();
		assertEquals("提交成功，感谢支持！", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// Sending finishes after the screen has already closed, so the test polls the server state
		// until the entry appears.
		Async.waitFor("feedback kept by the server",
				() -> StubServer.control("state").contains("\"feedback\":[{"));
		JSONObject sent = new JSONObject(StubServer.control("state")).getJSONArray("feedback").getJSONObject(0);
		assertEquals("播放时偶尔卡顿", sent.getString("content"));
		assertEquals("tester@example.com", sent.getString("username"));
	}
}
