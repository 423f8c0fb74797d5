/*
 * Helpers to check whether the caller runs on the main looper and to post work to it.
 */
package com.duapps.ad.download.util;

import android.os.Handler;
import android.os.Looper;

public class MainThread {
    private static Handler sMainHandler = null;

    static {
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    public static boolean isMainThread() {
        boolean ret = false;
        // Threads without a looper get null here, which never equals the main looper, so they
        // report false.
        Looper looper = Looper.myLooper();
        ret = Looper.getMainLooper().equals(looper);
        return ret;
    }

    public static void post(Runnable r) {
        sMainHandler.post(r);
    }
}
