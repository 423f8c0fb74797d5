/*
 * Stand-in for the task runner of the maker's base library: runs posted work in order on one
 * background thread.
 */
package com.daldato.library.dxbase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void post(Runnable task) {
        EXECUTOR.execute(task);
    }
}
