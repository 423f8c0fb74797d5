package com.dl.shell.grid.download;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Background threads of the grid's server requests.
 */
public class ThreadPool {

	private static final Executor EXECUTOR = Executors.newFixedThreadPool(2);

	public static Executor getExecutor() {
		return EXECUTOR;
	}
}
