/*
 * Stores four on/off switches parsed from a JSON string in the private "savead" preferences and
 * reads them back by user type. isSaveAdEnabled reads the save_* pair and isAdSwitchOn reads the
 * savead_* pair, picking the org or notorg key by the organic flag. Any key never written reads as
 * false.
 */
package com.zalratec.motionsticker.ad.savead;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveAdConfig {
    /**
     * Default for absent keys, both when parsing and when reading.
     */
    private static boolean defaultSwitch = false;

    public static void parseConfig(String configStr) {
        // Null or empty input keeps whatever switches were stored before.
        if (TextUtils.isEmpty(configStr)) {
            return;
        }
        Logger.d("SaveAdConfig", "parseSaveAd : " + configStr);

        SharedPreferences.Editor editor = getSharedPreferences().edit();
        try {
            JSONObject object = new JSONObject(configStr);
            // A key missing from the JSON is written as false and overwrites an earlier true; for
            // example {"save_org_switch":true} stores that one switch true and the other three
            // false.
            editor.putBoolean("save_notorg_switch", object.optBoolean("save_notorg_switch", defaultSwitch));
            editor.putBoolean("save_org_switch", object.optBoolean("save_org_switch", defaultSwitch));
            editor.putBoolean("savead_notorg_switch", object.optBoolean("savead_notorg_switch", defaultSwitch));
            editor.putBoolean("savead_org_switch", object.optBoolean("savead_org_switch", defaultSwitch));
            editor.apply();
        } catch (JSONException e) {
        }
    }

    private static SharedPreferences getSharedPreferences() {
        return PopCollageApplication.getInstance().getSharedPreferences("savead", Context.MODE_PRIVATE);
    }

    public static boolean isSaveAdEnabled(boolean isOrganicUser) {
        return isOrganicUser ? getSharedPreferences().getBoolean("save_org_switch", defaultSwitch) : getSharedPreferences().getBoolean("save_notorg_switch", defaultSwitch);
    }

    public static boolean isAdSwitchOn(boolean isOrganicUser) {
        return isOrganicUser ? getSharedPreferences().getBoolean("savead_org_switch", defaultSwitch) : getSharedPreferences().getBoolean("savead_notorg_switch", defaultSwitch);
    }
}
