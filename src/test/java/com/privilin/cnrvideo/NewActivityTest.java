/*
 * Exercises the home screen NewActivity against the stub server, on a simulated Wi‑Fi link with no
 * logged-in user. Graphics run in native mode, so loaded bitmaps can be sampled by pixel. Most
 * tests go through start, which builds the activity and advances the main looper until all six
 * category rows exist. Dialogs are read through ShadowDialog and answered with click, which idles
 * the looper so their listeners run. Server-side effects are checked through the stub's "state"
 * JSON, whose logs array log searches by method name.
 */
package com.privilin.cnrvideo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.customwidget.GalleryFlow;
import com.privilin.cnrvideo.dba.PreloadDeal;
import com.privilin.cnrvideo.model.Video;
import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.Network;
import com.privilin.cnrvideo.testutil.StubServer;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewActivityTest {
	@Before
	public void setUp() {
		// The stub, the network type and Mconst.user are shared by every test in the process, so
		// each test resets them to one known starting point.
		StubServer.start();
		StubServer.reset();
		Network.wifi();
		Mconst.user = null;
	}

	@Test
	public void homeShowsGalleryAndSixRowsWithImages() throws Exception {
		NewActivity a = start();
		// Once start returns, the welcome overlay must already be removed from the layout, so the
		// lookup returns null.
		assertNull(a.findViewById(R.id.linearLayWel));
		GalleryFlow gallery = (GalleryFlow) a.findViewById(R.id.newImageGallery);
		assertEquals(6, gallery.getCount());
		GridView dots = (GridView) a.findViewById(R.gallery.home_page_focus_navigation);
		assertEquals(6, dots.getCount());
		String[] titles = { "星际归途", "江湖夜雨", "黄金密码", "星河往事", "大宋提刑", "欢乐周末" };
		int[] colours = { 0xff3355aa, 0xff884422, 0xffbb8800, 0xff5544aa, 0xff996633, 0xffff6633 };
		// The test does not assume which item is shown first. It reads the selected position and
		// takes titles and colours relative to it.
		int shown = gallery.getSelectedItemPosition();
		assertEquals(titles[shown], text(a.findViewById(R.id.lblGalleryImageTitle)));
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.one_mullist);
		String[] names = { "新闻", "电影", "电视剧", "综艺", "娱乐", "时尚" };
		for (int i = 0; i < 6; i++) {
			assertEquals(names[i], text(rows.getChildAt(i).findViewById(R.id.mullist_item_title)));
			assertEquals(6, ((GridView) rows.getChildAt(i).findViewById(R.id.mullist_item_grid)).getCount());
		}
		// the gallery flows by itself to the next video and lights its dot
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Four seconds of looper time move the gallery on by exactly one item, so the title must
		// be the one at shown + 1.
		assertEquals(titles[shown + 1], text(a.findViewById(R.id.lblGalleryImageTitle)));
		// Dot colours are ARGB ints read from pixel (0,0) of each dot's background bitmap:
		// 0xfff08c1e for the lit dot and 0xffb4b4b4 for the one it left.
		assertEquals(0xfff08c1e, colour(dots.getChildAt(shown + 1).getBackground()));
		assertEquals(0xffb4b4b4, colour(dots.getChildAt(shown).getBackground()));
		// the pictures the server has for that video and for the first movie (101)
		ImageView banner = (ImageView) gallery.getSelectedView().findViewById(R.id.imge_banner);
		ImageView poster = (ImageView) ((GridView) rows.getChildAt(1).findViewById(R.id.mullist_item_grid))
				.getChildAt(0).findViewById(R.id.mullist_list_item_picture);
		// colours holds the first pixel of each stub image in gallery order. The banner must carry
		// the colour for shown + 1, and the first poster in row 1 (movies) must carry index 0, the
		// same picture as movie 101.
		Async.waitFor("images", () -> colour(banner.getDrawable()) == colours[shown + 1]
				&& colour(poster.getDrawable()) == colours[0]);
	}

	@Test
	public void videosOpenTheirDetailScreenByCategory() throws Exception {
		NewActivity a = start();
		GalleryFlow gallery = (GalleryFlow) a.findViewById(R.id.newImageGallery);
		View any = gallery.getSelectedView();
		// Only the position argument matters, so one view serves every click. Gallery positions 0,
		// 3 and 5 open the movie, series and variety screens, each handed its Video under "video".
		gallery.performItemClick(any, 0, 0);
		assertOpened(a, MovieDetailActivity.class, "video", 101);
		gallery.performItemClick(any, 3, 3);
		assertOpened(a, TvseriesDetailActivity.class, "video", 201);
		gallery.performItemClick(any, 5, 5);
		assertOpened(a, VarietyDetailActivity.class, "video", 701);
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.one_mullist);
		GridView news = (GridView) rows.getChildAt(0).findViewById(R.id.mullist_item_grid);
		news.performItemClick(news.getChildAt(0), 0, 0);
		// News items are handed over under "newsVideo" instead, and the expected id is read from
		// the adapter rather than fixed.
		assertOpened(a, NewsDetailActivity.class, "newsVideo", ((Video) news.getItemAtPosition(0)).getTvVideoId());
		GridView variety = (GridView) rows.getChildAt(3).findViewById(R.id.mullist_item_grid);
		variety.performItemClick(variety.getChildAt(1), 1, 1);
		// The variety row's second item opens the same variety screen as the gallery, this time
		// for 702.
		assertOpened(a, VarietyDetailActivity.class, "video", 702);
	}

	@Test
	public void newerVersionAtStartDownloadsTheApkAndOpensTheInstaller() throws Exception {
		// Makes the stub report version 1.50 with a normal update mode, so the check at start-up
		// offers the new version.
		StubServer.control("version?sv=1.50&um=normal");
		NewActivity a = start();
		Async.waitFor("update dialog", () -> title(ShadowDialog.getLatestDialog()).equals("有新版本"));
		click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		// After the positive button, the latest dialog is the download's progress dialog, kept so
		// its progress can be read once the installer starts.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Async.waitFor("installer", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Progress above zero shows that the download reported bytes before the install intent was
		// fired.
		assertTrue(progress.getProgress() > 0);
	}

	@Test
	public void menuUpdateCheckSaysUpToDateOrForcesTheUpdate() throws Exception {
		NewActivity a = start();
		shadowOf(a).clickMenuItem(R.menuitem.checkupdate);
		// With the stub's default version, the menu check only toasts that no new version exists.
		// After the switch to force mode the same menu item shows the forced dialog, whose
		// negative button is hidden so it cannot be turned down.
		Async.waitFor("toast", () -> a.getString(R.string.no_new_version).equals(ShadowToast.getTextOfLatestToast()));
		StubServer.control("version?sv=1.50&um=force");
		shadowOf(a).clickMenuItem(R.menuitem.checkupdate);
		Async.waitFor("forced update", () -> "星河影音为您升级全新体验".equals(message(ShadowDialog.getLatestDialog())));
		AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void aboutAndExitFromMenuAndBackKey() throws Exception {
		NewActivity a = start();
		shadowOf(a).clickMenuItem(R.menuitem.about);
		assertTrue(message(ShadowDialog.getLatestDialog()).contains("Android V1.42"));
		// The back key raises the exit confirmation, and its positive button finishes the
		// activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.exit_content), title(exit));
		click(exit, AlertDialog.BUTTON_POSITIVE);
		Async.waitFor("finish", a::isFinishing);
	}

	@Test
	public void exitWithARunningDownloadCanPauseIt() throws Exception {
		PreloadDeal preloads = new PreloadDeal(RuntimeEnvironment.getApplication());
		// Queues one preload task for 20101 directly in the database, so the exit path finds a
		// task to ask about.
		preloads.InsertPreLoad(20101L, "星河往事", 0, 0, 0, 262144, "", "", 0, 1);
		preloads.release();
		NewActivity a = start();
		shadowOf(a).clickMenuItem(R.menuitem.cancel);
		click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		Async.waitFor("prompt", () -> message(ShadowDialog.getLatestDialog()).startsWith("缓存队列有任务运行"));
		// The negative button of the running-task prompt is the one that exits. Afterwards the
		// stored task's loading value must read 0.
		click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
		Async.waitFor("finish", a::isFinishing);
		preloads = new PreloadDeal(a);
		assertEquals(0, preloads.getPreloadList().get(0).getLoading().intValue());
		preloads.release();
	}

	@Test
	public void mobileNetworkWarningCanBeSilencedForGood() throws Exception {
		Network.mobile();
		// Built directly instead of through start: the mobile-network tip must be answered before
		// the lists are awaited.
		NewActivity a = Robolectric.buildActivity(NewActivity.class).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("友好提示", title(tip));
		((CheckBox) tip.findViewById(R.id.never_checkBox)).setChecked(true);
		// The never-again box is ticked before confirming. The second launch on mobile data must
		// then open no dialog at all, and ShadowDialog.reset makes getLatestDialog report only
		// dialogs from that launch.
		click(tip, AlertDialog.BUTTON_POSITIVE);
		Async.waitFor("home lists", () -> rowCount(a) == 6);
		// The extra three seconds let delayed work from the first launch run out before the dialog
		// record is cleared.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		ShadowDialog.reset();
		start();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void topBarAndFooterOpenTheirScreens() throws Exception {
		NewActivity a = start();
		// Each top-bar and footer button starts an implicit intent named by the package's action
		// prefix plus the word here; the collect button maps to "preload". The home page itself
		// stays open.
		String[] actions = { "search", "playhistory", "rank", "category", "preload", "more" };
		int[] ids = { R.id.imgbtnSearch, R.id.imgbtnHistory, R.id.imgbtnRank, R.id.imgbtnCategory,
				R.id.imgbtnCollect, R.id.imgbtnMore };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals("com.privilin.cnrvideo.action." + actions[i], shadowOf(a).getNextStartedActivity().getAction());
		}
		assertFalse(a.isFinishing());
	}

	@Test
	public void shortcutPromptCreatesTheShortcutOnce() throws Exception {
		NewActivity a = start();
		// The shortcut prompt appears one second of looper time after start.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否要创建桌面图标", message(prompt));
		click(prompt, AlertDialog.BUTTON_POSITIVE);
		// Confirming sends the launcher's install-shortcut broadcast, which targets NewActivity
		// under the name 星河影音. A second launch, given three seconds, must not prompt again.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(NewActivity.class.getName(),
				((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		assertEquals("星河影音", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		ShadowDialog.reset();
		start();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void startLogsReachTheServer() throws Exception {
		NewActivity a = start();
		// activationlog is read without waiting, so it must have reached the stub during start,
		// while userlog may come later. Both carry Mconst.uid. The first uid in the stub's state
		// must end up saved as "muid" in the setting preferences.
		assertEquals(Mconst.uid, log("activationlog").getString("imei"));
		Async.waitFor("userlog", () -> log("userlog") != null);
		assertEquals(Mconst.uid, log("userlog").getString("pid"));
		String muid = new JSONObject(StubServer.control("state")).getJSONArray("uids").getString(0);
		Async.waitFor("muid", () -> muid.equals(a.getSharedPreferences("setting", 0).getString("muid", "")));
	}

	@Test
	public void loggedInUserSeesNicknameAndCanLogOut() throws Exception {
		// Seeds the stored login the app reads at start. The home page then greets the nickname
		// and hides the login button, and history opens the cloud play action instead of
		// playhistory.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
				.putBoolean("user_login", true).putLong("user_id", 10001).putString("user_nickName", "测试员")
				.putString("user_passPort", "tester@example.com").commit();
		NewActivity a = start();
		assertEquals("Hi，测试员", text(a.findViewById(R.id.lblNickName)));
		assertEquals(View.GONE, a.findViewById(R.id.imgbtnLogin).getVisibility());
		a.findViewById(R.id.imgbtnHistory).performClick();
		assertEquals("com.privilin.cnrvideo.action.cloudplay", shadowOf(a).getNextStartedActivity().getAction());
		// The exit button logs out at once: it hides the nickname and clears Mconst.user. A logout
		// request with the passport and uid then reaches the stub, and the login button opens
		// LoginActivity.
		a.findViewById(R.id.imgbtnExit).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.lblNickName).getVisibility());
		assertNull(Mconst.user);
		Async.waitFor("logout", () -> log("logout") != null);
		assertEquals("tester@example.com", log("logout").getString("user"));
		assertEquals(Mconst.uid, log("logout").getString("uid"));
		a.findViewById(R.id.imgbtnLogin).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Launches the home page and runs it until both lists have loaded and the welcome overlay is gone. */
	private static NewActivity start() throws InterruptedException {
		// The first idle runs the timed start-up steps. The wait covers the lists, which load off
		// the main thread. The second idle lets work posted after loading run before the caller
		// looks.
		NewActivity a = Robolectric.buildActivity(NewActivity.class).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		Async.waitFor("home lists", () -> rowCount(a) == 6);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		return a;
	}

	/** Clicks a dialog button; the dialog runs its listener from the main looper. */
	private static void click(Dialog d, int button) {
		((AlertDialog) d).getButton(button).performClick();
		// Without this idle, the dialog or finish state the listener causes would not exist yet
		// when the caller checks for it.
		shadowOf(getMainLooper()).idle();
	}

	private static int rowCount(NewActivity a) {
		// Six rows under one_mullist means the home lists have been filled.
		return ((ViewGroup) a.findViewById(R.id.one_mullist)).getChildCount();
	}

	private static void assertOpened(NewActivity a, Class<?> screen, String extra, long id) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The extra is read back as a Video, and its id is compared as a long so that callers can
		// pass plain numbers.
		assertEquals(id, ((Video) intent.getSerializableExtra(extra)).getTvVideoId().longValue());
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The first request with this method that the stub logged, or null. */
	private static JSONObject log(String method) {
		try {
			// Fetches the whole state on every call, so it can be polled inside Async.waitFor. A
			// JSONException is rethrown as an AssertionError so lambdas can call it.
			JSONArray logs = new JSONObject(StubServer.control("state")).getJSONArray("logs");
			for (int i = 0; i < logs.length(); i++) {
				if (method.equals(logs.getJSONObject(i).getString("method"))) {
					return logs.getJSONObject(i);
				}
			}
			return null;
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	private static String title(Dialog d) {
		// A null dialog gives an empty title, so polling conditions can call this before any
		// dialog exists.
		return d == null ? "" : String.valueOf(shadowOf(d).getTitle());
	}

	private static String message(Dialog d) {
		// null and dialogs other than AlertDialog give an empty string, which keeps polling
		// conditions from throwing.
		return d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
	}

	private static int colour(Drawable d) {
		// Anything but a BitmapDrawable, null while an image loads included, reads as 0. That
		// matches no expected colour, so waitFor keeps polling.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
	}
}
