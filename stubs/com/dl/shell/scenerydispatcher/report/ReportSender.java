/*
 * Stand-in for the dispatcher's report client, which uploads guide-page events to the maker's
 * servers. Here each event goes to the Android log, tag "ReportSender".
 */
package com.dl.shell.scenerydispatcher.report;

import android.content.Context;
import android.util.Log;

public class ReportSender {
    private static final String TAG = "ReportSender";

    public static void reportEntryShow(Context context, String pkg, String entry) {
        Log.i(TAG, "show " + entry + ": " + pkg);
    }

    public static void reportEntryClick(Context context, String pkg, String entry) {
        Log.i(TAG, "click " + entry + ": " + pkg);
    }
}
