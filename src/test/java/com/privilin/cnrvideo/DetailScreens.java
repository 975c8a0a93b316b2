/*
 * Helpers shared by the screen tests for detail pages. They build the intent a list would send,
 * start a screen and wait until its title is filled, read text, find a view by its text, and check
 * the player intent a screen started.
 */
package com.privilin.cnrvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privilin.cnrvideo.httputil.HttpDataUtil;
import com.privilin.cnrvideo.player.MAppPlayer;
import com.privilin.cnrvideo.testutil.Async;

import org.robolectric.Robolectric;

/** Opens the detail screens as the lists do and reads what they start. */
class DetailScreens {
	/** The intent a list sends for content id (the Video from getcontentbyid, under "video"). */
	static Intent video(long id) throws Exception {
		// Fetches the Video through the app's own HttpDataUtil call, so the stub server must
		// answer the content request first.
		return new Intent().putExtra("video", HttpDataUtil.getVideoBySubjectId(String.valueOf(id)));
	}

	/** Starts the screen, its image cache where SohuApplication puts it, and waits for the page. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		TextView title = a.findViewById(R.id.lblVideoTitle);
		// A non-empty title shows that the detail request has come back and been displayed.
		Async.waitFor("detail page", () -> title.getText().length() > 0);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The first view under root showing exactly this text. */
	static View withText(View root, String text) {
		// Searches depth-first with children in order, so the first match in layout order wins; it
		// returns null when nothing matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The player the screen started, checked for the content id, episode and history flag. */
	static Intent player(Activity a, long tvVideoId, int ji, boolean fromHistory) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("player started", i);
		assertEquals(MAppPlayer.class.getName(), i.getComponent().getClassName());
		// The same id must be sent both as tvVideoId and as subjectId.
		assertEquals(tvVideoId, i.getLongExtra("tvVideoId", 0));
		assertEquals(tvVideoId, i.getLongExtra("subjectId", 0));
		assertEquals(ji, i.getIntExtra("ji", 0));
		// The default is the opposite of the expected flag, so a missing extra fails instead of
		// passing.
		assertEquals(fromHistory, i.getBooleanExtra("playFromHistory", !fromHistory));
		return i;
	}
}
