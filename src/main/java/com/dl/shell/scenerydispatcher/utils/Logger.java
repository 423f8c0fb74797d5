package com.dl.shell.scenerydispatcher.utils;

import android.util.Log;

/**
 * Log switch of the grid and dispatcher SDK. Off until GridLibrary.init turns it on in debug mode;
 * callers check isLogEnabled before building their messages.
 */
public class Logger {

    private static boolean sLogEnabled = false;

    public static boolean isLogEnabled() {
        return sLogEnabled;
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
