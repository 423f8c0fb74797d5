/*
 * Stand-in for the maker's stats client (the stats service of its SDK). The real client uploads
 * events to the maker's servers; this one writes each event to the Android log, tag "StatsService".
 */
package com.daldato.dxservice.core;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class StatsService {
    private static final String TAG = "StatsService";
    private static StatsService instance;
    private int mode;

    private StatsService() {
    }

    public static synchronized StatsService getInstance(Context context) {
        if (instance == null) {
            instance = new StatsService();
        }
        return instance;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Starts the client; the log needs no start-up. */
    public void start() {
    }

    public void reportCount(String key, String label, Number count) {
        log(key, label + "=" + count);
    }

    public void reportValue(String key, int type, String value) {
        log(key, value);
    }

    public void reportEvent(String key, int type, int priority, int channel, JSONObject data) {
        log(key, String.valueOf(data));
    }

    public void reportEvent(String key, int type, int priority, int channel, String value) {
        log(key, value);
    }

    public void reportEvent(String key, int type, JSONObject data) {
        log(key, String.valueOf(data));
    }

    private void log(String key, String value) {
        Log.i(TAG, "mode " + mode + ", " + key + ": " + value);
    }
}
