package com.duapps.ad.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings and request marks, kept in its own preferences.
 */
public class SharedPrefsUtils {

    private static final String PREFS_NAME = "du_ad_sdk";
    private static final long DEFAULT_LOAD_TIMEOUT = 3000L;
    private static final long DEFAULT_CACHE_VALID_TIME = 60 * 60 * 1000L;
    /**
     * A request mark older than this no longer holds back the next request of its key.
     */
    private static final long REQUEST_MARK_TIME = 30 * 1000L;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * How long, in ms, a placement waits for its channels.
     */
    public static long getLoadTimeout(Context context, int sid) {
        return getPrefs(context).getLong("load_timeout_" + sid, DEFAULT_LOAD_TIMEOUT);
    }

    /**
     * How long, in ms, a cached ad stays valid.
     */
    public static long getCacheValidTime(Context context) {
        return getPrefs(context).getLong("cache_valid_time", DEFAULT_CACHE_VALID_TIME);
    }

    /**
     * Whether taking an ad from a cache starts a refresh of that cache; on unless a setting turns
     * it off, so a placement's cache stays filled after a load (FilterAdManager counts on it).
     */
    public static boolean shouldRefreshOnPoll(Context context) {
        return getPrefs(context).getBoolean("refresh_on_poll", true);
    }

    /**
     * False while a request of the same key is still marked as running; otherwise marks it and
     * answers true.
     */
    public static synchronized boolean isRequestAllowed(String key, Context context) {
        SharedPreferences prefs = getPrefs(context);
        long now = System.currentTimeMillis();
        long started = prefs.getLong("request_" + key, 0L);
        if (now - started >= 0 && now - started < REQUEST_MARK_TIME) {
            return false;
        }
        prefs.edit().putLong("request_" + key, now).apply();
        return true;
    }

    public static synchronized void onRequestFinished(String key, Context context) {
        getPrefs(context).edit().remove("request_" + key).apply();
    }
}
