/*
 * Forwards verbose, error, info and debug messages to android.util.Log only when
 * AdConfig.environment equals "test". In any other environment, including null, each call does
 * nothing.
 */
package com.renrelix.fsdk.callmonitor.helper;

import android.util.Log;

import com.renrelix.fsdk.adcache.AdConfig;

public final class Logger{

	public static void verbose(final String TAG, final String msg) {
		if ("test".equals(AdConfig.environment)) {
			Log.v(TAG, msg);
		}
	}
	public static void error(final String TAG, final String msg) {
		if ("test".equals(AdConfig.environment)) {
			Log.e(TAG, msg);
		}
	}

	public static void info(final String TAG, final String msg) {
		if ("test".equals(AdConfig.environment)) {
			Log.i(TAG, msg);
		}
	}

    public static void debug(String tag, String msg) {
        if ("test".equals(AdConfig.environment)) {
            Log.d(tag, msg);
        }
    }
}
