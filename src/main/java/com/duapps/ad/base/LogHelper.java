/*
 * Thin static wrappers over android.util.Log that pass tag, message and throwable straight
 * through; isLogEnabled answers true in every case, so callers that check it always log.
 */
package com.duapps.ad.base;

import android.util.Log;

/**
 * The ad SDK's log.
 */
public class LogHelper {

    public static boolean isLogEnabled() {
        return true;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
