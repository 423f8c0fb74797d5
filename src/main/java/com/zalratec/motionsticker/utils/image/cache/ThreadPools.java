package com.zalratec.motionsticker.utils.image.cache;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The shared pool for image downloads and decoding.
 */
public class ThreadPools {

	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3);

	public static Executor getExecutor() {
		return EXECUTOR;
	}
}
