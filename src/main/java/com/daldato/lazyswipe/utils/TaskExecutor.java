/*
 * Provides one process-wide thread pool, created on the first getInstance call, that runs
 * background tasks such as the image downloads queued by ImageCache.
 */
package com.daldato.lazyswipe.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

    private ThreadPoolExecutor executor;
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 in creation order across the whole pool.
            return new Thread(r, "LockScreenThread #" + mCount.getAndIncrement());
        }
    };
    private static TaskExecutor sInstance;
    /**
     * With 3 core threads, a maximum of 30 and this queue capped at 200 tasks, extra threads start
     * only once 200 tasks are waiting; when 30 threads are busy and the queue is full, execute
     * throws RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(200);

    private TaskExecutor() {
        // Threads beyond the 3 core ones end after 1 second idle.
        executor = new ThreadPoolExecutor(3, 30, 1, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    }

    /**
     * Synchronized so that concurrent first calls still create only one pool.
     */
    public static synchronized TaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new TaskExecutor();
        }

        return sInstance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
