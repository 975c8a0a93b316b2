/*
 * Checks that FileDownloader, given a Preload whose file already holds the first half, fetches
 * only the rest from the stub server, joins it byte for byte and replaces the stored total with
 * the real size. It then checks that a DownloadThread for media the stub lacks flags an exception
 * instead of finishing, and leaves the downloader's size alone.
 */
package com.privilin.cnrvideo.predownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privilin.cnrvideo.model.Preload;
import com.privilin.cnrvideo.testutil.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
	static final int SIZE = 262144;

	@Test
	public void resumesAtTheSavedOffsetAndTakesTheRealSize() throws Exception {
		StubServer.start();
		Context c = RuntimeEnvironment.getApplication();
		File f = new File(c.getFilesDir(), "20101");
		byte[] half = new byte[SIZE / 2];// what came before the pause
		for (int i = 0; i < half.length; i++)
			half[i] = (byte) ((20101 + i) % 256);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(half);
		}
		Preload p = new Preload();
		p.setLoadPlayId(20101L);
		p.setLoadUrl("http://203.0.113.10/VideoStore/media/20101.mp4?key=k");
		p.setLoadLocalPath(f.getPath());
		// 131072, the same as the file's length, so the download has to continue from there rather
		// than from zero.
		p.setLoadCurrentByte(SIZE / 2);
		// This is far below the real 262144, so the size check after the download shows that
		// download overwrites it.
		p.setLoadSumByte(1800);// the detail screens' estimate
		FileDownloader d = new FileDownloader(c, p);

		assertEquals(SIZE, d.download(null));
		assertEquals(SIZE, p.getLoadSumByte().intValue());
		assertEquals(SIZE, f.length());
		byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
		// A step of 4099 puts samples on both sides of the 131072 seam, so a gap or an overlap at
		// the resume point would fail here.
		for (int i = 0; i < SIZE; i += 4099)// the stub's byte i of media 20101
			assertEquals((byte) ((20101 + i) % 256), b[i]);

		DownloadThread missing = new DownloadThread(d, new URL("http://203.0.113.10/VideoStore/media/99901.mp4"),
				new File(c.getFilesDir(), "99901"), 0, 0, c);
		missing.run();
		assertTrue(missing.except);
		assertFalse(missing.isFinish());
		assertEquals(SIZE, d.getFileSize());
	}
}
