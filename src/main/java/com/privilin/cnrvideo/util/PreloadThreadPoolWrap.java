/*
 * Lazily built singleton executor for offline-cache downloads. Callers get it through
 * getThreadPool and hand it runnables through executeTask.
 */
package com.privilin.cnrvideo.util;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 离线缓存(预下载)线程池
 */
public class PreloadThreadPoolWrap {
	private static final int DEFAULT_COREPOOLSIZE = 3;// 默认线程池中线程的数量
	private static final int DEFAULT_MAXIMUM_POOLSIZE = Integer.MAX_VALUE;// 默认线程池中最大线程的数量
	private static final long DEFAULT_KEEP_ALIVE_TIME = 30;// 大于核心线程数量的空闲线程的存活时间
	private static PreloadThreadPoolWrap instance;// 线程池对象
	private ThreadPoolExecutor executor = null;

	/**
	 * Every task starts at once on its own thread: FileDownloader's loop runs on this pool and
	 * waits for the DownloadThread it puts on the same pool, and a stopped loop may still be
	 * sleeping while the next one starts.
	 */
	private PreloadThreadPoolWrap() {
		// A SynchronousQueue holds no tasks, so once the three core threads are busy each new task
		// gets an extra thread at once. Extra threads left idle for 30 seconds are retired.
		executor = new ThreadPoolExecutor(DEFAULT_COREPOOLSIZE,
				DEFAULT_MAXIMUM_POOLSIZE, DEFAULT_KEEP_ALIVE_TIME,
				TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
	}

	/**
	 * 线程池对象
	 * 
	 * @return
	 */
	public static PreloadThreadPoolWrap getThreadPool() {
		// The unlocked check skips locking once the pool exists. The locked check stops two first
		// callers from each building one.
		if (instance == null) {
			synchronized (PreloadThreadPoolWrap.class) {
				if (instance == null) {
					instance = new PreloadThreadPoolWrap();
				}
			}
		}
		return instance;
	}

	/**
	 * 线程池执行一个 task
	 * 
	 * @param task
	 */
	public void executeTask(Runnable task) {
		try {
			// A rejected or failing submission is only logged, so the caller is never told that
			// the task did not run.
			executor.execute(task);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}
}
