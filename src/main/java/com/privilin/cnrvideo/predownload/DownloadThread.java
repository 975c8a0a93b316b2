/*
 * Fetches one URL from a byte offset to its end on its own thread and writes the bytes into the
 * save file at the same offset. It reports the total size to the FileDownloader once and every
 * chunk length as it goes. stop ends the loop between chunks; finish is true only when the stream
 * ran out without a stop; except marks a failure for the owner to check.
 */
package com.privilin.cnrvideo.predownload;

import android.content.Context;

import com.privilin.cnrvideo.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程: 从 startPos 起 (HTTP Range) 把 url 写进 saveFile 的同一位置, 向 FileDownloader 报告文件总大小和每一块的长度
 */
public class DownloadThread extends Thread {
	private FileDownloader downloader;
	private URL url;
	private File saveFile;
	private int startPos;
	private int threadId;
	/**
	 * volatile so that a value written by one thread is seen by the other; setStop and isFinish
	 * cross threads.
	 */
	private volatile boolean finish = false;
	private volatile boolean stop = false;
	/** 上一次下载因 I/O 异常中断 */
	public volatile boolean except = false;

	public DownloadThread(FileDownloader downloader, URL url, File saveFile, int startPos, int threadId, Context context) {
		this.downloader = downloader;
		this.url = url;
		this.saveFile = saveFile;
		this.startPos = startPos;
		this.threadId = threadId;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile raf = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);
			// Open-ended range: startPos 1000 asks for byte 1000 through the end.
			conn.setRequestProperty("Range", "bytes=" + startPos + "-");
			is = conn.getInputStream();
			// 总大小取自 Content-Range (bytes 起-止/总数); 整个文件的回复只有 Content-Length
			String range = conn.getHeaderField("Content-Range");
			// For a header "bytes 1000-4999/5000" the text after the last slash gives 5000; with
			// no header, the Content-Length is reported instead.
			downloader.appendFileSize(range == null ? conn.getContentLength()
					: Integer.parseInt(range.substring(range.lastIndexOf('/') + 1)));
			raf = new RandomAccessFile(saveFile, "rw");
			// Seeking to startPos lines the written bytes up with the requested range, so data
			// already in the file before that point is kept.
			raf.seek(startPos);
			byte[] buf = new byte[8192];
			int len;
			// stop is checked before each read, so a stop takes effect once the chunk in progress
			// has been written.
			while (!stop && (len = is.read(buf)) != -1) {
				raf.write(buf, 0, len);
				downloader.append(len);
			}
			// A stopped thread reports unfinished even if the stream had just ended.
			finish = !stop;
			LogUtil.i("DownloadThread", "thread " + threadId + " finish:" + finish);
		} catch (Exception e) {
			except = true;
			LogUtil.printStackTrace(e);
		} finally {
			try {
				if (raf != null)
					raf.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				LogUtil.printStackTrace(e);
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	public boolean isFinish() {
		return finish;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}
}
