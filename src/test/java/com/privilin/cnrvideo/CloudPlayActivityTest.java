/*
 * Checks the cloud playback history screen: its action resolves to it, records page in ten at a
 * time, an entry is shown and played, and deleting one removes it on the server. The records are
 * first stored through the app's own send request to the stub server, one for each c from 101 to
 * 111.
 */
package com.privilin.cnrvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.httputil.HttpUtil;
import com.privilin.cnrvideo.model.User;
import com.privilin.cnrvideo.player.MAppPlayer;
import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.StubServer;

import java.text.MessageFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CloudPlayActivityTest {
	@Test
	public void listsPagesPlaysFromThePositionAndDeletes() throws Exception {
		Intent action = new Intent("com.privilin.cnrvideo.action.cloudplay");
		assertEquals(CloudPlayActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(action, 0).activityInfo.name);
		StubServer.start();
		StubServer.reset();
		// Eleven records as the player stores them (position in seconds), 111 the newest.
		for (int c = 101; c <= 111; c++) {
			// For c = 111 the record gets 11101 (c * 100 + 1), which comes back as playId, and 81
			// (c - 30), which is shown as 01:21 and passed to the player as t.
			HttpUtil.getResponseString(MessageFormat.format(Mconst.SEND_CLOUD_PLAY, "10001", String.valueOf(c * 100 + 1),
					String.valueOf(c), String.valueOf(c - 30), "10", "x"));
		}
		User user = new User();
		user.setStatus(0);
		user.setId(10001L);
		user.setPassPort("tester@example.com");
		// The screen reads the signed-in user from Mconst.user; id 10001 is the user the records
		// were stored for.
		Mconst.user = user;

		CloudPlayActivity activity = Robolectric.buildActivity(CloudPlayActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.mListView);
		Async.waitFor("first page", () -> list.getAdapter().getCount() == 10);
		// Selecting the tenth row scrolls to the end of page one, which loads the eleventh record.
		list.setSelection(9);
		Async.waitFor("second page", () -> list.getAdapter().getCount() == 11);

		// Position 0 is the newest record, the one with c = 111.
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("春风十里", ((TextView) newest.findViewById(R.id.lblVideoName)).getText().toString());
		assertEquals("已看01:21", ((TextView) newest.findViewById(R.id.lblHistoryDate)).getText().toString());
		newest.performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(MAppPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(11101L, play.getLongExtra("playId", 0));
		assertEquals(81, play.getIntExtra("t", 0));

		activity.findViewById(R.id.imgbtnEdit).performClick();
		// Once edit mode is on, each row's delete button asks for confirmation and names the
		// video.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要删除春风十里吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Async.waitFor("deleted", () -> list.getAdapter().getCount() == 10);
		// The server state must no longer hold play id 11101.
		assertFalse(StubServer.control("state").contains("\"11101\""));
	}
}
