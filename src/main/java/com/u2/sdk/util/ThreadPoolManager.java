/*
 * Holds one process-wide cached thread pool, made when the class loads, which runs each submitted
 * task on a reused or new thread.
 */
package com.u2.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    private static final ThreadPoolManager sInstance = new ThreadPoolManager();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return sInstance;
    }

    public void addTask(Runnable task) {
        pool.execute(task);
    }
}
