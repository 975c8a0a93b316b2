/*
 * Lazily created process-wide thread pool for database tasks, with two threads and a queue bounded
 * at 50. shutdown discards the instance, so the next getThreadPool builds a fresh pool.
 */
package com.privilin.cnrvideo.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DbThreadPoolWrap {
	private static final int DEFAULT_COREPOOLSIZE = 2;// 默认线程池中线程的数量
	private static final int DEFAULT_MAXIMUM_POOLSIZE = 2;// 默认线程池中最大线程的数量
	/**
	 * Core and maximum sizes are equal, so no thread ever exceeds the core count and this
	 * keep-alive has no effect.
	 */
	private static final long DEFAULT_KEEP_ALIVE_TIME = 30;// 大于核心线程数量的空闲线程的存活时间
	private static DbThreadPoolWrap instance;// 线程池对象
	private ThreadPoolExecutor executor = null;
	private BlockingQueue<Runnable> bq = new ArrayBlockingQueue<Runnable>(50);

	private DbThreadPoolWrap() {
		executor = new ThreadPoolExecutor(DEFAULT_COREPOOLSIZE,
				DEFAULT_MAXIMUM_POOLSIZE, DEFAULT_KEEP_ALIVE_TIME,
				TimeUnit.SECONDS, bq);
	}

	/**
	 * 线程池对象
	 * 
	 * @return
	 */
	public static DbThreadPoolWrap getThreadPool() {
		if (instance == null) {
			synchronized (DbThreadPoolWrap.class) {
				if (instance == null) {

					instance = new DbThreadPoolWrap();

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
			// With both threads busy and 50 tasks queued, execute rejects the task; the exception
			// is logged and the task is dropped.
			executor.execute(task);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * 移除一个线程任务
	 * 
	 * @param task
	 */
	public void removeTask(Runnable task) {
		try {
			executor.remove(task);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}

	public void shutdown() {
		executor.shutdown();
		instance = null;
	}

}
