/*
 * Sends guide-card show and click events to the stats manager, under key ds_guide_sh or
 * ds_guide_cl, as JSON holding the package, sid and entry.
 */
package com.duapps.stats;

import android.content.Context;

import com.duapps.utils.StatsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows and clicks of the cards that promote another app (guides).
 */
public class GuideStats {

    public static void reportShow(Context context, String pkg, int sid, String entry) {
        report(context, "ds_guide_sh", pkg, sid, entry);
    }

    public static void reportClick(Context context, String pkg, int sid, String entry) {
        report(context, "ds_guide_cl", pkg, sid, entry);
    }

    private static void report(Context context, String key, String pkg, int sid, String entry) {
        try {
            JSONObject data = new JSONObject();
            data.put("pkg", pkg);
            data.put("sid", sid);
            data.put("entry", entry);
            StatsManager.getInstance(context).reportJson(key, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
