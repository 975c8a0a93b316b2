package com.privilin.cnrvideo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.privilin.cnrvideo.testutil.PlayerPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	@Test
	public void withoutPluginTellsUserAndStaysClosed() {
		Application app = RuntimeEnvironment.getApplication();
		assertFalse(Tools.installApk(app));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(Tools.PLAYER_PACKAGE));
	}

	@Test
	public void withPluginOpensAndStartsItsServiceWithBothIds() {
		Application app = RuntimeEnvironment.getApplication();
		PlayerPlugin.install();
		assertTrue(Tools.installApk(app));
		assertNull(ShadowToast.getLatestToast());
		Tools.startApkService(app, "node7", "content9");
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(Tools.PLAYER_PACKAGE, intent.getPackage());
		assertEquals("node7", intent.getStringExtra("omsNodeId"));
		assertEquals("content9", intent.getStringExtra("omsContentId"));
	}
}
