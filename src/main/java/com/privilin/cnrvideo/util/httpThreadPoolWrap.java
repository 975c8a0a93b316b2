/*
 * Lazily built singleton executor for long HTTP work. Callers submit through executeTask and can
 * take back a task that has not started through removeTask.
 */
package com.privilin.cnrvideo.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 升级检查、apk下载等较长的http任务的线程池
 */
public class httpThreadPoolWrap {
	private static final int DEFAULT_COREPOOLSIZE = 2;// 默认线程池中线程的数量
	private static final int DEFAULT_MAXIMUM_POOLSIZE = 2;// 默认线程池中最大线程的数量
	private static final long DEFAULT_KEEP_ALIVE_TIME = 30;// 大于核心线程数量的空闲线程的存活时间
	private static httpThreadPoolWrap instance;// 线程池对象
	private ThreadPoolExecutor executor = null;
	/**
	 * Two threads, so a short task does not wait behind a long apk download; the rest wait in
	 * this queue, where removeTask can still take them out.
	 */
	private BlockingQueue<Runnable> bq = new LinkedBlockingQueue<Runnable>();

	private httpThreadPoolWrap() {
		// With an unbounded queue the pool stays at two threads. A third task waits in bq until
		// one of the running tasks finishes.
		executor = new ThreadPoolExecutor(DEFAULT_COREPOOLSIZE,
				DEFAULT_MAXIMUM_POOLSIZE, DEFAULT_KEEP_ALIVE_TIME,
				TimeUnit.SECONDS, bq);
	}

	/**
	 * 线程池对象
	 * 
	 * @return
	 */
	public static httpThreadPoolWrap getThreadPool() {
		// The unlocked check skips locking once the pool exists. The locked check stops two first
		// callers from each building one.
		if (instance == null) {
			synchronized (httpThreadPoolWrap.class) {
				if (instance == null) {
					instance = new httpThreadPoolWrap();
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

	/**
	 * 移除一个还在排队的线程任务
	 * 
	 * @param task
	 */
	public void removeTask(Runnable task) {
		try {
			// execute queues the Runnable itself, so passing the same reference given to
			// executeTask finds it. A task that is already running is not stopped; remove just
			// returns false for it.
			executor.remove(task);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}
}
