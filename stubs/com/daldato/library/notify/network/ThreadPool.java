/*
 * Stand-in for the maker's background thread pool of its config SDK: runs tasks off the main
 * thread.
 */
package com.daldato.library.notify.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
