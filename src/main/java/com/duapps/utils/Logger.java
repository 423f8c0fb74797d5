/*
 * Process-wide log switch: debug and info messages reach Log only while it is enabled, but errors
 * are always logged.
 */
package com.duapps.utils;

import android.util.Log;

/**
 * The scene and grid SDKs' log; the SDK that starts turns it on in debug mode.
 */
public class Logger {

    /**
     * volatile, so a change made on one thread is seen by logging calls on other threads; it is
     * off until setLogEnabled(true).
     */
    private static volatile boolean logEnabled;

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (logEnabled) {
            Log.d(tag, msg, t);
        }
    }

    public static void i(String tag, String msg) {
        if (logEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
