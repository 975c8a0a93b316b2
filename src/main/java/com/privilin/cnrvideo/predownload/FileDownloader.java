/*
 * Drives one preload download. It seeds its byte counters from a Preload record, starts a
 * DownloadThread on the preload thread pool, then polls that worker in a sleep loop and restarts
 * it with a growing back-off when it fails. The worker reports back through append and
 * appendFileSize. Each pass of the loop copies the loaded count into the Preload and hands it to
 * the listener, and every fifth pass also persists it through PreloadDeal. PauseDownload ends the
 * loop from another thread through the volatile stop flag.
 */
package com.privilin.cnrvideo.predownload;

import android.content.Context;
import android.content.SharedPreferences;

import com.privilin.cnrvideo.dba.PreloadDeal;
import com.privilin.cnrvideo.model.Preload;
import com.privilin.cnrvideo.util.CheckNetUtil;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.PreloadThreadPoolWrap;

import java.io.File;
import java.net.URL;

/**
 * 下载类
 *
 */
public class FileDownloader {

	/**
	 * Sleep time in milliseconds between checks of the worker; it doubles after failures and falls
	 * back to 1000 when a worker runs without error.
	 */
	public int waitCheck = 1000;
	/** 上下文 */
	private Context ct;
	/** 文件总大小 */
	private int fileSize = 0;
	/** 已经下载的文件大小 */
	private int videoLoadSize = 0;
	/** 下载线程 */
	private DownloadThread dt;
	/** 预下载信息实体 */
	private Preload preload;
	private volatile boolean stop = false;// 是否取消下载
	private SharedPreferences sharePreferences;

	public FileDownloader(Context c, Preload p) throws Exception {
		try {
			this.ct = c;
			this.preload = p;
			videoLoadSize = preload.getLoadCurrentByte();
			fileSize = preload.getLoadSumByte();
			sharePreferences = ct.getSharedPreferences("setting",
					Context.MODE_PRIVATE);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
	}

	/**
	 * 增加已经下载数据
	 */
	protected synchronized void append(int size) {
		// Synchronized because the worker thread adds to this count while download reads it.
		videoLoadSize += size;
	}

	/**
	 * 更新文件大小
	 */
	protected synchronized void appendFileSize(int size) {
		if (size > 0) {
			// Non-positive sizes are ignored, so a missing length does not wipe the known total.
			fileSize = size;
			preload.setLoadSumByte(fileSize);
		}
	}

	/**
	 * 获取文件大小
	 * 
	 * @return
	 */
	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 获取已经下载数据的大小
	 */
	public int getLoadSize() {
		return videoLoadSize;
	}

	/**
	 * 下载方法
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		LogUtil.i("0421", "start download");
		try {
			// 指定下载文件本地路径
			File f = new File(preload.getLoadLocalPath());
			URL url = new URL(preload.getLoadUrl());
			// A worker is only started here when the network type is not "2" or the
			// setDownInMobile setting is true; otherwise dt stays null and the loop below takes
			// the retry branch.
			if (!CheckNetUtil.checkNetState(ct)|| sharePreferences.getBoolean("setDownInMobile", false)) {
				// 关闭所有下载线程
				DownloadThreadManager.clearThread();
				LogUtil.i("stop", "create1");
				// The start offset is the bytes already loaded.
				dt = new DownloadThread(this, url, f, videoLoadSize, 0, ct);
				dt.setPriority(Thread.MAX_PRIORITY - 3);
				PreloadThreadPoolWrap.getThreadPool().executeTask(dt);
				DownloadThreadManager.addThread(dt);
			}
			boolean finish = false;
			int i = 0;
			while (!finish && !stop) {
				LogUtil.i("0426", "waitCheck:" + waitCheck);
				// Pausing takes effect only after this sleep, so PauseDownload can wait up to one
				// waitCheck period before the loop ends.
				Thread.sleep(waitCheck);
				if (stop)// 暂停后不再检查, 也不再建线程
					break;
                if (dt != null && dt.isFinish()) {  
                    finish= true;  
                } else {
					finish = false;
					if (dt != null && !dt.except) {
						waitCheck = 1000;
					} else {
						// Back-off trace: 1000, 2000, 4000, 8000, 16000, 32000, 64000; once the
						// value reaches 64000 it no longer doubles.
						if (waitCheck < 60000)
							waitCheck *= 2;
						if (!CheckNetUtil.checkNetState(ct)
								|| sharePreferences.getBoolean("setDownInMobile", false)) {
							// 关闭所有下载线程
							DownloadThreadManager.clearThread();
							LogUtil.i("stop", "dt:"+dt+"|dt.except:"+(dt != null && dt.except));
							LogUtil.i("stop", "create2");
							// clearThread above stops every registered download thread, not just
							// this downloader's, so the new worker becomes the only registered
							// one.
							dt = new DownloadThread(this, url, f, videoLoadSize, 0, ct);
							dt.setPriority(Thread.MAX_PRIORITY - 3);
							PreloadThreadPoolWrap.getThreadPool().executeTask(dt);
							DownloadThreadManager.addThread(dt);
							if (!dt.except) {
								waitCheck = 1000;
							}
						}
					}
				}

				// 每5次检查保存一次进度
				if (i % 5 == 0) {
					PreloadDeal pd= null;
					try {
						pd = new PreloadDeal(ct);
						pd.updatePreloadLoadsize(preload.getLoadPlayId(), videoLoadSize, fileSize);
					} catch (Exception e2) {
						LogUtil.printStackTrace(e2);
					} catch (Error e2) {
						LogUtil.printStackTrace(e2);
					}finally{
						if(pd != null){
							pd.release();
						}
					}
				}
				// 保存内存
				this.preload.setLoadCurrentByte(videoLoadSize);
				// 通知目前已经下载完成的数据长度
				if (listener != null) {
					listener.onDownloadSize(videoLoadSize);
				}
				i++;
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
		// Returns the count as last copied into the Preload, which may trail bytes the worker
		// added after the final loop pass.
		return preload.getLoadCurrentByte();

	}
	
	/**
	 * 暂停下载
	 */
	public int PauseDownload() {
		try {
			// The loop reads stop right after each sleep, so once it is set no replacement worker
			// is created on later passes.
			stop = true;
			if (dt != null)
				dt.setStop(true);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
		return preload.getLoadCurrentByte();
	}
}
