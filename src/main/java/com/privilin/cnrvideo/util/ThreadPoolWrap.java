/*
 * Lazily built singleton executor for general background work. Callers get it through
 * getThreadPool and submit runnables through executeTask.
 */
package com.privilin.cnrvideo.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 通用后台线程池: 网络请求、数据库读写等
 */
public class ThreadPoolWrap {
	private static final int DEFAULT_COREPOOLSIZE = 4;// 默认线程池中线程的数量
	private static final int DEFAULT_MAXIMUM_POOLSIZE = 4;// 默认线程池中最大线程的数量
	private static final long DEFAULT_KEEP_ALIVE_TIME = 30;// 大于核心线程数量的空闲线程的存活时间
	private static ThreadPoolWrap instance;// 线程池对象
	private ThreadPoolExecutor executor = null;
	/**
	 * Unbounded, so no task is ever dropped: extra tasks wait for one of the four threads.
	 */
	private BlockingQueue<Runnable> bq = new LinkedBlockingQueue<Runnable>();

	private ThreadPoolWrap() {
		// With an unbounded queue the pool never grows past its core size, so at most four tasks
		// run at once. Waiting tasks start in the order they were submitted, and the keep-alive
		// setting has no effect on core threads.
		executor = new ThreadPoolExecutor(DEFAULT_COREPOOLSIZE,
				DEFAULT_MAXIMUM_POOLSIZE, DEFAULT_KEEP_ALIVE_TIME,
				TimeUnit.SECONDS, bq);
	}

	/**
	 * 线程池对象
	 * 
	 * @return
	 */
	public static ThreadPoolWrap getThreadPool() {
		// The unlocked check skips locking once the pool exists. The locked check stops two first
		// callers from each building one.
		if (instance == null) {
			synchronized (ThreadPoolWrap.class) {
				if (instance == null) {
					instance = new ThreadPoolWrap();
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
			// Any exception from execute is only logged, so the caller cannot tell whether the
			// task was accepted.
			executor.execute(task);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}
}
