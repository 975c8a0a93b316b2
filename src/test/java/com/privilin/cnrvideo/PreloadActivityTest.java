/*
 * Drives the offline-cache screen against the stub server, with external storage mounted and free
 * space stubbed. Each test seeds tbPreLoad rows through insert, opens the screen with open, and
 * reads row views through view and text. Downloads share the static PreloadActivity.loader, so
 * tearDown pauses and clears it. Network changes reach the app only through netChanged, which
 * follows every Network switch. assertMedia checks downloaded files against the stub's byte
 * pattern.
 */
package com.privilin.cnrvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privilin.cnrvideo.dba.PreloadDeal;
import com.privilin.cnrvideo.model.Preload;
import com.privilin.cnrvideo.player.MAppPlayerLocal;
import com.privilin.cnrvideo.testutil.Async;
import com.privilin.cnrvideo.testutil.Network;
import com.privilin.cnrvideo.testutil.StubServer;
import com.privilin.cnrvideo.util.NetworkInfoObservable;
import com.privilin.cnrvideo.util.SdCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PreloadActivityTest {
	/**
	 * Bytes per stub media file (256 KiB). Every row's total and the quarter and half offsets used
	 * below derive from it.
	 */
	public static final int SIZE = 262144;
	/**
	 * The activity under test, set by open and read by the row helpers.
	 */
	PreloadActivity a;

	@Before
	public void setUp() {
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100,000 free blocks of 4096 bytes: 390MB
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
		Network.wifi();
		// Network.wifi only sets the reported network; the app's observable learns of it through
		// this call.
		netChanged();
	}

	@After
	public void tearDown() {
		// the process ends with the test: no download goes on into the next one
		if (PreloadActivity.loader != null)
			PreloadActivity.loader.PauseDownload();
		// The loader is static, so clearing it stops the next test's wait on loader from seeing a
		// stale instance.
		PreloadActivity.loader = null;
	}

	/** Inserts a tbPreLoad row as the detail screens do; returns its file on the flash storage. */
	static File insert(long playId, String title, int current, int finish, int loading) {
		Context c = RuntimeEnvironment.getApplication();
		File f = new File(SdCard.getTestVideoPath(c), String.valueOf(playId));
		PreloadDeal pd = new PreloadDeal(c);
		// current is stored as the loaded byte count that getLoadCurrentByte reads back, and SIZE
		// as the total, so SIZE / 4 shows as 25 percent.
		pd.InsertPreLoad(playId, title, 0, 1800, current, SIZE, "http://203.0.113.10/VideoStore/media/" + playId
				+ ".mp4?key=k", f.getPath(), finish, loading);
		pd.release();
		return f;
	}

	/**
	 * Reads one row back with its own short-lived PreloadDeal; returns null once the row has been
	 * deleted.
	 */
	static Preload stored(long playId) {
		PreloadDeal pd = new PreloadDeal(RuntimeEnvironment.getApplication());
		try {
			return pd.getPreload(playId);
		} finally {
			pd.release();
		}
	}

	/** Hands the active network to the app's observable, as the connectivity broadcast does. */
	static void netChanged() {
		NetworkInfoObservable.getInstance().getNetEventReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Checks the stub's bytes: byte i of media playId is (playId + i) % 256. */
	public static void assertMedia(long playId, File f) throws Exception {
		assertEquals(SIZE, f.length());
		byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
		// Samples every 4099th byte, 64 positions over 262144 bytes. Because 4099 is 3 mod 256,
		// the expected byte moves by 3 at each sample, so a shifted or constant file fails. The
		// cast to byte lets values above 127 compare with Java's signed bytes.
		for (int i = 0; i < SIZE; i += 4099)
			assertEquals((byte) ((playId + i) % 256), b[i]);
	}

	/**
	 * Opens the screen with the preload action, then waits until the first row is built, since
	 * rows are added asynchronously.
	 */
	void open() throws Exception {
		a = Robolectric.buildActivity(PreloadActivity.class, new Intent("com.privilin.cnrvideo.action.preload"))
				.setup().get();
		Async.waitFor("rows", () -> list().getChildCount() > 0);
	}

	LinearLayout list() {
		return (LinearLayout) a.findViewById(R.id.LinearLayList);
	}

	View view(int row, int id) {
		return list().getChildAt(row).findViewById(id);
	}

	/** Clicks a dialog button; the dialog runs its listener through the main looper. */
	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Without idling, the listener and any dialog it opens would not yet have run when the
		// caller looks for them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	String text(int row, int id) {
		return ((TextView) view(row, id)).getText().toString();
	}

	@Test
	public void listShowsNamePlaceProgressStatusAndFreeSpace() throws Exception {
		insert(10101, "星际迷航", SIZE, 1, 0);
		insert(20103, "星辰大海 第3集", SIZE / 4, 0, 0);
		PreloadDeal pd = new PreloadDeal(RuntimeEnvironment.getApplication());
		pd.InsertPreLoad(70101L, "欢乐周末", 0, 0, 0, SIZE, "http://203.0.113.10/VideoStore/media/70101.mp4",
				SdCard.getTestExVideoPath() + "/70101", 0, 0);
		pd.release();
		open();
		// Free space is filled in separately from the rows, so it gets its own wait.
		Async.waitFor("free space", () -> ((TextView) a.findViewById(R.id.lblShengYu)).getText().length() > 0);

		assertEquals(3, list().getChildCount());
		assertEquals("星际迷航", text(0, R.id.lblVideoName));
		assertEquals("[闪存]", text(0, R.id.lblWeizhi));
		assertEquals("状态已完成", text(0, R.id.lblStatus));
		assertEquals(View.GONE, view(0, R.id.linearLayProcess).getVisibility());
		assertEquals(View.INVISIBLE, view(0, R.id.btnControl).getVisibility());
		assertEquals("[闪存]", text(1, R.id.lblWeizhi));
		assertEquals("状态暂停", text(1, R.id.lblStatus));
		// 65536 of 262144 bytes is 25 percent, shown with two decimals; the bar reads 250 for the
		// same quarter.
		assertEquals("25.00", text(1, R.id.lblPercent));
		assertEquals(250, ((ProgressBar) view(1, R.id.ProgressBarDown)).getProgress());
		// The control button's tag names its next action; for a paused row that is the start
		// action.
		assertEquals("开始", view(1, R.id.btnControl).getTag());
		assertEquals("[SD卡]", text(2, R.id.lblWeizhi));
		// 100,000 free blocks of 4096 bytes are 409,600,000 bytes, about 390.6 MiB, shown
		// truncated as 390MB.
		assertEquals("闪存剩余空间:390MB", ((TextView) a.findViewById(R.id.lblShengYu)).getText().toString());

		a.findViewById(R.id.imgbtnSearch).performClick();// search opens once
		assertEquals("com.privilin.cnrvideo.action.search", shadowOf(a).getNextStartedActivity().getAction());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void oneDownloadRunsTheOthersWaitAndStartInTurn() throws Exception {
		Network.mobile();// holds the downloads until the network changes
		netChanged();
		File fa = insert(10101, "A", 0, 0, 1);
		File fb = insert(20101, "B", 0, 0, 1);
		File fc = insert(20102, "C", 0, 0, 0);
		open();
		// Only one task runs at a time: of the two rows flagged loading, the first runs and the
		// second waits.
		assertEquals("状态加载中", text(0, R.id.lblStatus));
		assertEquals("状态等待中", text(1, R.id.lblStatus));
		assertEquals("状态暂停", text(2, R.id.lblStatus));

		Async.waitFor("A's downloader", () -> PreloadActivity.loader != null);// as a user taps later
		view(0, R.id.btnControl).performClick();// pause A: B goes on
		assertEquals("状态暂停", text(0, R.id.lblStatus));
		Async.waitFor("B started", () -> text(1, R.id.lblStatus).equals("状态加载中"));
		view(2, R.id.btnControl).performClick();// start C: it waits for B
		assertEquals("状态等待中", text(2, R.id.lblStatus));
		Network.wifi();
		netChanged();

		Async.waitFor("B then C done", () -> text(2, R.id.lblStatus).equals("状态已完成"));
		assertEquals("状态已完成", text(1, R.id.lblStatus));
		assertEquals("状态暂停", text(0, R.id.lblStatus));
		// A was paused while the mobile network held it, so it has no file and its loading flag is
		// 0.
		assertFalse(fa.exists());
		assertEquals(0, stored(10101).getLoading().intValue());
		assertMedia(20101, fb);
		assertMedia(20102, fc);
		Preload c = stored(20102);
		assertEquals(SIZE, c.getLoadCurrentByte().intValue());
		assertEquals(1, c.getLoadFinish().intValue());
	}

	@Test
	public void playStartsLocalPlayerWithCachedPartOrSaysNoData() throws Exception {
		// Row 0 gets a real file holding the quarter its row claims. Row 1 claims half but has no
		// file, which is what makes play refuse it.
		File f = insert(20103, "星辰大海 第3集", SIZE / 4, 0, 0);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[SIZE / 4]);
		}
		insert(20104, "第4集", SIZE / 2, 0, 0);
		open();

		view(0, R.id.btnPlay).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MAppPlayerLocal.class.getName(), i.getComponent().getClassName());
		assertEquals(f.getPath(), i.getStringExtra("realUrl"));
		assertEquals("星辰大海 第3集", i.getStringExtra("videoTitle"));
		assertEquals(250L, i.getLongExtra("loadMili", -1));
		assertEquals(20103L, ((Preload) i.getSerializableExtra("preload")).getLoadPlayId().longValue());

		view(1, R.id.btnPlay).performClick();
		// No player starts for the missing file; only the no-data dialog appears.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		assertEquals("缓存数据不存在，无法播放", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void deleteAfterConfirmationRemovesTaskAndFile() throws Exception {
		File f = insert(20103, "星辰大海 第3集", SIZE / 4, 0, 0);
		new FileOutputStream(f).close();
		open();

		view(0, R.id.btnDelete).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要删除此缓存任务和数据吗？", shadowOf(d).getMessage());
		// click idles the looper, so the confirm listener has run before the row count is polled.
		click(d, DialogInterface.BUTTON_POSITIVE);
		Async.waitFor("row gone", () -> list().getChildCount() == 0);
		assertFalse(f.exists());
		assertEquals(null, stored(20103L));
	}

	@Test
	public void onMobileDataNothingDownloadsUntilTheSettingAllowsIt() throws Exception {
		Network.mobile();
		netChanged();
		File f = insert(20101, "B", 0, 0, 1);
		open();
		// Sent as the system would send it; the mobile-data tip dialog appears in response.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Async.waitFor("tip", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("您正在使用3G/2G网络进行离线缓存，可点击右上角按钮进行设置",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Thread.sleep(1500);// past the downloader's first check
		assertFalse(f.exists());

		a.findViewById(R.id.imgbtnSet).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the setting list is chosen before confirming, and a warning dialog then asks
		// again.
		d.getListView().performItemClick(null, 0, 0);
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertWarningThenOn();

		open();// back on the cache tab, the waiting task downloads now
		Async.waitFor("downloaded", () -> text(0, R.id.lblStatus).equals("状态已完成"));
		assertMedia(20101, f);
		a.findViewById(R.id.imgbtnSet).performClick();// 确定 alone keeps the stored choice
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertWarningThenOn();
	}

	/**
	 * Confirms the warning that follows the setting dialog, then checks that the stored
	 * setDownInMobile preference is now true.
	 */
	void assertWarningThenOn() {
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("警告", shadowOf(warning).getTitle());
		click(warning, DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.getSharedPreferences("setting", 0).getBoolean("setDownInMobile", false));
	}
}
