package com.duapps.adunlock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad-unlock state of each feature, and the app version that last started the SDK.
 */
public class UnlockSettings {
    private static final String PREFS_NAME = "du_ad_unlock";
    private static final String KEY_LAST_VERSION = "last_version_code";
    private static final String KEY_UNLOCKED = "unlocked_";
    private static final String KEY_ENABLED = "enabled_";
    private static final String KEY_SHOWN_TIME = "shown_time_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getLastVersionCode(Context context) {
        return prefs(context).getInt(KEY_LAST_VERSION, 0);
    }

    public static void setLastVersionCode(Context context, int versionCode) {
        prefs(context).edit().putInt(KEY_LAST_VERSION, versionCode).apply();
    }

    /**
     * Forgets every feature's unlock, switch and last offer.
     */
    public static void resetUnlockState(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (LockedFeature feature : LockedFeature.values()) {
            editor.remove(KEY_UNLOCKED + feature.name()).remove(KEY_ENABLED + feature.name())
                    .remove(KEY_SHOWN_TIME + feature.name());
        }
        editor.apply();
    }

    static boolean isUnlocked(Context context, LockedFeature feature) {
        return prefs(context).getBoolean(KEY_UNLOCKED + feature.name(), false);
    }

    static void setUnlocked(Context context, LockedFeature feature) {
        prefs(context).edit().putBoolean(KEY_UNLOCKED + feature.name(), true).apply();
    }

    static boolean isEnabled(Context context, LockedFeature feature) {
        return prefs(context).getBoolean(KEY_ENABLED + feature.name(), false);
    }

    static void setEnabled(Context context, LockedFeature feature, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLED + feature.name(), enabled).apply();
    }

    static long getLastShownTime(Context context, LockedFeature feature) {
        return prefs(context).getLong(KEY_SHOWN_TIME + feature.name(), 0);
    }

    static void setLastShownTime(Context context, LockedFeature feature, long time) {
        prefs(context).edit().putLong(KEY_SHOWN_TIME + feature.name(), time).apply();
    }
}
