package com.privilin.cnrvideo.testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while background work (pool threads, HTTP to the stub server) finishes,
 * until the condition holds; fails after ten seconds.
 */
public class Async {
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			SystemClock.sleep(20);
		}
	}
}
