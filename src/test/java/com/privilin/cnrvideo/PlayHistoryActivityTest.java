/*
 * Seeds two play-history rows, a series episode and a news clip with its own URL, then opens the
 * history screen and drives it end to end. Each row's click starts the player with extras for its
 * kind. Edit mode shows per-row delete buttons, and delete-all empties the list. The adapter is
 * polled because it fills asynchronously.
 */
package com.privilin.cnrvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privilin.cnrvideo.dba.PlayHistoryDeal;
import com.privilin.cnrvideo.player.MAppPlayer;
import com.privilin.cnrvideo.testutil.Async;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayHistoryActivityTest {
	private static final String NEWS_URL = "http://203.0.113.10/VideoStore/media/220101.mp4";

	@Test
	public void listsResumesDeletesOneAndClearsAll() throws Exception {
		PlayHistoryDeal deal = new PlayHistoryDeal(RuntimeEnvironment.getApplication());
		deal.InsertPlayHistory(20103L, 201L, 3, 0, 0, 95000, 0, 0, "星河 第3集", "", 0, "201");
		deal.InsertPlayHistory(220101L, null, 1, 0, 0, 3725000, 0, 0, "早间新闻", NEWS_URL, 0, "9");
		deal.release();
		PlayHistoryActivity activity = Robolectric.buildActivity(PlayHistoryActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.mListView);
		Async.waitFor("history", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		// Row 0 is the news clip, although it was inserted second.
		View news = list.getAdapter().getView(0, null, list);
		// 3,725,000 ms is 3,725 s, which the label shows as 1 h 2 min 5 s, with the hour unpadded.
		assertEquals("已看1:02:05", ((TextView) news.findViewById(R.id.lblHistoryDate)).getText().toString());
		news.performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(MAppPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(0, play.getIntExtra("playerType", 1));
		assertEquals(NEWS_URL, play.getStringExtra("url"));
		assertEquals(220101L, play.getLongExtra("playId", 0));
		assertTrue(play.getBooleanExtra("playFromHistory", false));
		// For the series row, the extras checked are series id 201, episode 3 and subject 201, all
		// taken from the inserted row.
		list.getAdapter().getView(1, null, list).performClick();
		play = shadowOf(activity).getNextStartedActivity();
		assertEquals(201L, play.getLongExtra("tvVideoId", 0));
		assertEquals(3, play.getIntExtra("ji", 1));
		assertEquals(201L, play.getLongExtra("subjectId", 0));
		assertTrue(play.getBooleanExtra("playFromHistory", false));

		// Edit mode must be turned on first. Row 0's delete button then targets the news entry.
		activity.findViewById(R.id.imgbtnEdit).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnDelete).performClick();
		assertEquals("确认要删除早间新闻吗?", confirm());
		Async.waitFor("one deleted", () -> list.getAdapter().getCount() == 1);

		activity.findViewById(R.id.imgbtnDeleteAll).performClick();
		assertEquals("确认要清除全部吗", confirm());
		Async.waitFor("all deleted", () -> list.getAdapter().getCount() == 0);
		// A second delete-all on the now empty list shows a plain message instead of a
		// confirmation.
		activity.findViewById(R.id.imgbtnDeleteAll).performClick();
		assertEquals("没有历史记录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Confirms the newest dialog with its positive button, then returns its message, so the caller
	 * checks which question was asked after it has been answered.
	 */
	private static String confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return shadowOf(dialog).getMessage().toString();
	}
}
