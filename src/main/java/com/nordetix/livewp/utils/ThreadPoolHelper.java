/*
 * Hands out one lazily created ThreadPoolHelper that owns a ThreadPoolExecutor. The executor is
 * rebuilt whenever it is missing or shut down, so submit and getExecutor keep working after
 * shutdown.
 */
package com.nordetix.livewp.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolHelper {
    private static ThreadPoolHelper helper = null;
    private ThreadPoolExecutor executor = null;

    private ThreadPoolHelper() {

    }

    private synchronized void checkExecutor() {
        if (executor == null || executor.isShutdown()) {
            // With an unbounded queue, the pool adds threads beyond its one core thread only when
            // the queue is full, which never happens, so tasks run one at a time.
            executor = new ThreadPoolExecutor(1, 3, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
    }

    public synchronized static ThreadPoolHelper getInstance() {
        if (helper == null) {
            helper = new ThreadPoolHelper();
        }
        return helper;
    }

    public void submit(Runnable runnable) {
        checkExecutor();
        executor.submit(runnable);
    }

    public Executor getExecutor() {
        checkExecutor();
        return executor;
    }

    public void removeTask(Runnable runnable) {
        if (executor != null && !executor.isShutdown()) {
            executor.remove(runnable);
        }
    }

    /**
     * Queued tasks still finish, and the next submit or getExecutor builds a new executor.
     */
    public void shutdown() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

}
