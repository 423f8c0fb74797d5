/*
 * Every method body is empty, and debugFormat only forwards to the empty log with DEBUG priority,
 * so calls produce no output and arguments are never formatted.
 */
package com.zalratec.motionstickerlib.util;

import android.util.Log;

/**
 * No-op logger.
 */
@SuppressWarnings("unused")
public class Logger {

    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void debug(String tag, String msg) {
    }

    public static void e(String tag, String msg, Throwable tr) {
    }

    public static void debugFormat(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, msg, args);
    }

    public static void log(int priority, String tag, String msg, Object... args) {
    }
}
