/*
 * Polls a condition while draining the main looper, so that results posted back from background
 * threads are delivered between checks.
 */
package com.privilin.cnrvideo.testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while background work (pool threads, HTTP to the stub server) finishes,
 * until the condition holds; fails after ten seconds of real time. The fake clock does not move:
 * delayed messages need ShadowLooper.idleFor.
 */
public class Async {
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Ten billion nanoseconds is the ten-second limit; nanoTime does not jump when the wall
		// clock is changed.
		long end = System.nanoTime() + 10000000000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
