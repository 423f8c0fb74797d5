package com.zalratec.motionsticker.utils;

import android.os.SystemClock;

/**
 * Drops rapid repeat taps across the app.
 */
public class FastClickGuard {

	private static final long MIN_INTERVAL = 500;

	/** Starts one interval back, so the first click is never dropped. */
	private static long lastClickTime = -MIN_INTERVAL;

	/**
	 * True when the last accepted click was less than 500 ms ago; otherwise the click is
	 * accepted and its time kept.
	 */
	public static boolean isFastClick() {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime < MIN_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
