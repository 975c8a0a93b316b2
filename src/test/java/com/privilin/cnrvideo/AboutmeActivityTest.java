/*
 * Checks that the about screen's content text names the app and ends with its version line.
 */
package com.privilin.cnrvideo;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutmeActivityTest {
	@Test
	public void showsDescriptionWithVersion() {
		// setup() runs the activity through create, start and resume, so the text is already
		// filled in when it is read.
		AboutmeActivity activity = Robolectric.buildActivity(AboutmeActivity.class).setup().get();
		String text = ((TextView) activity.findViewById(R.id.textview_content)).getText().toString();
		assertTrue(text, text.contains("星河影音") && text.endsWith("版本号是：1.42"));
	}
}
