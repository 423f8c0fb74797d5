/*
 * Stand-in for the maker's stats client of its scene SDK. The real client uploads events to the
 * maker's servers; this one writes each event to the Android log, tag "StatsManager".
 */
package com.duapps.utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class StatsManager {

    private static final String TAG = "StatsManager";
    private static StatsManager instance;

    private StatsManager() {
    }

    public static synchronized StatsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    public void report(String key, JSONObject data) {
        log(key, String.valueOf(data));
    }

    public void reportJson(String key, JSONObject data) {
        log(key, String.valueOf(data));
    }

    public void reportEvent(String key, String label, int count) {
        log(key, label + "=" + count);
    }

    public void record(String key, JSONObject data) {
        log(key, String.valueOf(data));
    }

    public void addCount(String key, String label, int count) {
        log(key, label + "+" + count);
    }

    /**
     * Sends what was recorded; the log has nothing waiting.
     */
    public void commit(int priority) {
    }

    public void flush(int priority) {
    }

    private void log(String key, String value) {
        Log.i(TAG, key + ": " + value);
    }
}
