/*
 * Combines simulated looper time, which runs posted work and animations, with real sleeps, which
 * let background threads deliver. The home page needs both, and the screenshot and printed text
 * both come from the decor view once it has settled.
 */
package com.privilin.cnrvideo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.Network;
import com.privilin.cnrvideo.testutil.StubServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README), kept out of the normal test run: starts the stub server, points
 * the app at it, launches the manifest's launcher activity on a 480x800 screen on Wi-Fi, runs the
 * main looper until the home page has loaded, writes target/start.png and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer.start();
		Network.wifi();
		Context app = RuntimeEnvironment.getApplication();
		// The launcher activity is read from the manifest, so the run follows whichever screen is
		// declared there.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity a = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// Advances the main looper's clock two seconds so delayed posts run before the wait.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		Async.waitFor("home page", () -> a.findViewById(R.id.linearLayListLoading).getVisibility() == View.GONE);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Twenty rounds of 50 ms real sleep plus 50 ms looper time give about one second of each.
		for (int i = 0; i < 20; i++) { // a second for the pictures to arrive and the scroll bars to fade
			Thread.sleep(50);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		View root = a.getWindow().getDecorView();
		// The bitmap takes the laid-out decor view's size, 480x800 at mdpi from the config
		// qualifiers.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument 100 does not change the image.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("target/start.png (" + shot.getWidth() + "x" + shot.getHeight() + "), "
				+ a.getClass().getSimpleName() + " shows:");
		print(root, "");
	}

	private static void print(View v, String indent) {
		// Skips views that are not VISIBLE or have no on-screen area, along with all their
		// children.
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		} else if (v.getContentDescription() != null) {
			System.out.println(indent + "[" + v.getContentDescription() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Children print with the same indent, so the output is a flat list in tree order.
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
