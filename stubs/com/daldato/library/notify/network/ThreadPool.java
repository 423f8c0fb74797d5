/*
 * Stand-in for the maker's background thread pool of its config SDK: runs tasks off the main
 * thread. execute() hands a task to the pool; post() queues it on one background thread, so
 * posted tasks run in order.
 */
package com.daldato.library.notify.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

    private static ExecutorService executor;
    private static ExecutorService serial;

    /**
     * Creates the threads; every other call does it too when needed.
     */
    public static synchronized void init() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
            serial = Executors.newSingleThreadExecutor();
        }
    }

    public static void prepare() {
        init();
    }

    public static void execute(Runnable task) {
        init();
        executor.execute(task);
    }

    public static void post(Runnable task) {
        init();
        serial.execute(task);
    }
}
