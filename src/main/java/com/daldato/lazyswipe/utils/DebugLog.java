package com.daldato.lazyswipe.utils;

import android.util.Log;

/**
 * Debug log of the swipe helpers; callers check DEBUG first.
 */
public class DebugLog {
    public static final boolean DEBUG = false;

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }
}
