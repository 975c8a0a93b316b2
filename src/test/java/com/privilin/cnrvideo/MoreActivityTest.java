/*
 * Launches the more page under Robolectric and checks that the more action resolves to it and that
 * the page hides the search button. It then taps its four rows in order and matches each started
 * screen by class name.
 */
package com.privilin.cnrvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	/** The footer's action reaches this page; its four rows open favourites, feedback, apps and about. */
	@Test
	public void rowsOpenTheirScreens() {
		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(MoreActivity.class.getName(), activity.getPackageManager()
				.resolveActivity(new Intent("com.privilin.cnrvideo.action.more"), 0).activityInfo.name);
		assertEquals(View.GONE, activity.findViewById(R.id.imgbtnSearch).getVisibility());
		int[] rows = { R.id.more_page_row1, R.id.more_page_row2, R.id.more_page_row3, R.id.more_page_row4 };
		String[] screens = { "CollectActivity", "FeedbackActivity", "ProductActivity", "AboutmeActivity" };
		for (int i = 0; i < rows.length; i++) {
			activity.findViewById(rows[i]).performClick();
			// getShortClassName gives a name relative to the package with a leading dot, as in
			// ".CollectActivity", so substring(1) drops the dot before the compare.
			assertEquals(screens[i], shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName()
					.substring(1));
		}
	}
}
