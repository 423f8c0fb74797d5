package com.duapps.adunlock;

import android.content.Context;

import com.duapps.utils.StatsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes a feature's unlock state and reports the ad-unlock panel's events.
 */
public class DuAdUnlockAgent {

    public static void setFeatureEnabled(Context context, LockedFeature feature, boolean enabled) {
        UnlockSettings.setEnabled(context, feature, enabled);
    }

    /**
     * The panel offered the feature now; it waits the config's interval before offering it again.
     */
    public static void markShown(Context context, LockedFeature feature) {
        UnlockSettings.setLastShownTime(context, feature, System.currentTimeMillis());
    }

    /**
     * The user opened the ad: the feature is unlocked and switched on.
     */
    public static void unlock(Context context, LockedFeature feature, String source) {
        UnlockSettings.setUnlocked(context, feature);
        UnlockSettings.setEnabled(context, feature, true);
        report(context, "ds_adunlock_ul", feature, source);
    }

    public static void reportShow(Context context, LockedFeature feature, String source) {
        report(context, "ds_adunlock_sh", feature, source);
    }

    public static void reportClick(Context context, LockedFeature feature, String source) {
        report(context, "ds_adunlock_cl", feature, source);
    }

    private static void report(Context context, String key, LockedFeature feature, String source) {
        try {
            JSONObject data = new JSONObject();
            data.put("feature", feature.name());
            data.put("source", source);
            StatsManager.getInstance(context).report(key, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
