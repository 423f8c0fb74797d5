/*
 * Stand-in for the swipe SDK's stats client, which uploads events to the maker's servers. Here
 * each event goes to the Android log, tag "StatsReporter".
 */
package com.daldato.lazyswipe.utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class StatsReporter {

    public static void reportEvent(Context context, String key, JSONObject value) {
        Log.i("StatsReporter", key + ": " + value);
    }
}
