/*
 * Keeps one fixed-size pool of three threads per string tag, created on first request and kept in
 * a static map; HttpHandler.execute takes its pool from here when no executor is given. Both
 * methods hold the class lock, so concurrent first calls for the same tag share one pool.
 */
package com.privilin.common.pool;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 按标识管理线程池，每个标识一个池
 */
public class ThreadPoolManager {
	private static final int DEFAULT_POOLSIZE = 3;// 每个线程池中线程的数量
	private static final long DEFAULT_KEEP_ALIVE_TIME = 30;
	/**
	 * A plain HashMap, made safe across threads only by the synchronized static methods that touch
	 * it.
	 */
	private static final HashMap<String, ThreadPoolExecutor> executors = new HashMap<String, ThreadPoolExecutor>();

	/**
	 * 取标识对应的线程池，第一次取时创建
	 */
	public static synchronized ThreadPoolExecutor getExecutor(String tag) {
		ThreadPoolExecutor executor = executors.get(tag);
		if (executor == null) {
			// The queue is unbounded, so extra tasks wait rather than being rejected. Because the
			// core and maximum sizes are equal, the keep-alive time does not end core threads
			// unless allowCoreThreadTimeOut is set.
			executor = new ThreadPoolExecutor(DEFAULT_POOLSIZE,
					DEFAULT_POOLSIZE, DEFAULT_KEEP_ALIVE_TIME,
					TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			executors.put(tag, executor);
		}
		return executor;
	}

	/**
	 * 清除还在排队的任务，正在执行的任务继续执行
	 */
	public static synchronized void clearQueue(String tag) {
		ThreadPoolExecutor executor = executors.get(tag);
		if (executor != null) {
			// A tag that was never used has no pool, and none is created here.
			executor.getQueue().clear();
		}
	}
}
