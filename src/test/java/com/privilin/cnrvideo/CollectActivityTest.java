/*
 * Checks the favourites screen on records written directly into the local database. It covers
 * newest-first order by collect date, opening the matching detail screen, and edit mode, where
 * tapping a row asks to delete it. The edit button's label switches to the confirm text while
 * editing and back once the list is empty.
 */
package com.privilin.cnrvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privilin.cnrvideo.dba.SQLManager;
import com.privilin.cnrvideo.testutil.Async;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {
	@Test
	public void listsNewestFirstOpensDetailAndDeletesAfterConfirmation() throws Exception {
		// Record 201 has the later date, so it must be listed first, and it opens the series
		// detail screen.
		SQLManager sql = new SQLManager(RuntimeEnvironment.getApplication());
		sql.InsertCollect(101L, "2012-05-01 10:00:00", "星际归途", "", "", "", "", 0, 0L, "科幻", "", "", 2010, 1, 1, "", 1, "");
		sql.InsertCollect(201L, "2012-06-01 10:00:00", "星河", "", "", "", "", 0, 0L, "", "", "", 2011, 6, 6, "", 2, "");
		sql.release();
		CollectActivity activity = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.mListView);
		Async.waitFor("favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("星河", ((TextView) first.findViewById(R.id.lblVideoName)).getText().toString());
		assertEquals("2012-06-01 10:00:00", ((TextView) first.findViewById(R.id.lblCollectDate)).getText().toString());
		// Outside edit mode a row tap opens the detail screen and passes the id as the int extra
		// tvVideoId.
		first.findViewById(R.id.videolayout).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(TvseriesDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(201, detail.getIntExtra("tvVideoId", 0));

		Button edit = activity.findViewById(R.id.deleteButton);
		edit.performClick();
		assertEquals("确定", edit.getText().toString());
		// In edit mode the same tap on the older record, now at position 1, opens the delete
		// confirmation.
		list.getAdapter().getView(1, null, list).findViewById(R.id.videolayout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要删除此收藏吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForCount(list, 1);
		View left = list.getAdapter().getView(0, null, list);
		assertEquals("星河", ((TextView) left.findViewById(R.id.lblVideoName)).getText().toString());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// With one record left, the button stays in edit mode.
		assertEquals("确定", edit.getText().toString());
		left.findViewById(R.id.videolayout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting the last record ends edit mode and restores the button's label.
		waitForCount(list, 0);
		assertEquals("编辑", edit.getText().toString());
	}

	private static void waitForCount(ListView list, int count) throws Exception {
		Async.waitFor(count + " favourites", () -> {
			// Each poll first runs 200 ms of main-looper time, so work posted after the
			// confirmation can update the adapter.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return list.getAdapter().getCount() == count;
		});
	}
}
