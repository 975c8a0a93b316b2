/*
 * Keeps one process-wide pool for background tasks; getThreadPool creates it lazily and
 * executeTask feeds it. Two worker threads take tasks from a queue that holds at most 100 waiting
 * tasks. removeTask can withdraw a task that has not started yet. shutdown stops the pool and
 * clears the shared instance, so the next getThreadPool call builds a fresh pool.
 */
package com.privilin.cnrvideo.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageThreadPoolWrap {

    private static final int DEFAULT_COREPOOLSIZE = 2;

    private static final int DEFAULT_MAXIMUM_POOLSIZE = DEFAULT_COREPOOLSIZE;

    private static final long DEFAULT_KEEP_ALIVE_TIME = 30;

    private static ImageThreadPoolWrap instance;

    // 线程池
    private ThreadPoolExecutor executor = null;

    // 工作队列
    private BlockingQueue<Runnable> bq = null;

    private ImageThreadPoolWrap() {
        bq = new ArrayBlockingQueue<Runnable>(100);
        executor = new ThreadPoolExecutor(DEFAULT_COREPOOLSIZE,
                DEFAULT_MAXIMUM_POOLSIZE, DEFAULT_KEEP_ALIVE_TIME,
                TimeUnit.SECONDS, bq);

    }

    public static ImageThreadPoolWrap getThreadPool() {
        if (instance == null) {
            synchronized (ImageThreadPoolWrap.class) {
                if (instance == null) {
                    instance = new ImageThreadPoolWrap();
                }
            }
        }
        return instance;
    }

    /**
     * 把线程加入线程池中进行执行
     * 
     * @param task Runnable
     */
    public void executeTask(Runnable task) {
        try {
            // When both threads are busy and 100 tasks are queued, or after shutdown, the
            // executor's default policy throws RejectedExecutionException. It is caught and logged
            // here, so the task is dropped without the caller being told.
            executor.execute(task);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
    }

    /**
     * 把线程从线程池中移出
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

    /**
     * 停止线程池的工作,用来停止工作使用
     * 停止后需要再次执行getThreadPool才能创建出新的线程池
     */

    public void shutdown() {
        executor.shutdown();
        // Tasks already queued still run after shutdown; only the shared reference is cleared.
        instance = null;
    }
}
