/*
 * Downloads a file on a pooled worker and asks the system to open it as an Android package. The
 * running service instance is kept in a static field from onCreate to onDestroy, and downNewFile
 * uses it as the Context for file paths and startActivity. The service must therefore be running
 * before downNewFile is called, or the request is only logged and dropped. download streams the
 * body to storage, then openFile sends ACTION_VIEW.
 */
package com.privilin.cnrvideo.httputil;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.httpThreadPoolWrap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 第三方应用后台下载: 下载安装包到存储卡(无卡时到应用私有目录), 完成后打开安装.
 * ProductActivity 先启动本服务, downNewFile 借用运行中的服务作为 Context.
 */
public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	/**
	 * Non-null only while the service is alive: set in onCreate and cleared in onDestroy.
	 */
	private static DownloadService service;

	@Override
	public void onCreate() {
		super.onCreate();
		service = this;
	}

	@Override
	public void onDestroy() {
		service = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 后台下载安装包, 完成后打开安装
	 * 
	 * @param url 安装包地址
	 * @param id 应用ID
	 * @param name 应用名称
	 */
	public static void downNewFile(final String url, final int id, final String name) {
		// Read once into a local so an onDestroy between the check and the download cannot turn it
		// null.
		final DownloadService s = service;
		if (s == null) {
			LogUtil.e(TAG, "service not started, " + url);
			return;
		}
		httpThreadPoolWrap.getThreadPool().executeTask(new Runnable() {
			@Override
			public void run() {
				s.download(url);
			}
		});
	}

	private void download(String strURL) {
		// The file name is everything after the last slash; a URL ending in /app.apk saves as
		// app.apk.
		String fileName = strURL.substring(strURL.lastIndexOf("/") + 1);
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(strURL).openConnection();
			conn.setConnectTimeout(5000);
			conn.connect();
			is = conn.getInputStream();
			File file;
			// Uses a cnrvideo/apk folder on external storage when it is mounted; otherwise the
			// file goes to the app's own files directory.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File dir = new File(Environment.getExternalStorageDirectory(), "cnrvideo/apk");
				dir.mkdirs();
				file = new File(dir, fileName);
				fos = new FileOutputStream(file);
			} else {
				fos = openFileOutput(fileName, MODE_WORLD_READABLE);
				file = getFileStreamPath(fileName);
			}
			byte[] buf = new byte[10240];
			int len;
			while ((len = is.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			// Closed and set to null before opening, so the file is complete when it is opened and
			// finally does not close it again.
			fos.close();
			fos = null;
			// Reached only after the whole body was written; any exception on the way skips
			// opening.
			openFile(file);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void openFile(File f) {
		Intent intent = new Intent();
		// A new-task flag is needed because the activity is started from a Service rather than
		// from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
