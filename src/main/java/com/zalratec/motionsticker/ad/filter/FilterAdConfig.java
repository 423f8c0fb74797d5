/*
 * Stores the filter ad on/off switch for organic and non-organic users in a private preferences
 * file named "filter_ad_config". loadConfig parses a JSON string with optional "organic" and
 * "notorganic" objects and saves each one's "switch" value. getSwitch reads a value back under
 * "switch_" plus the type, falling back to the caller's default.
 */
package com.zalratec.motionsticker.ad.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterAdConfig {
    public static void loadConfig(String stickadconfig){
        if(TextUtils.isEmpty(stickadconfig)){
            return;
        }
        try{
            JSONObject object = new JSONObject(stickadconfig);
            if(object.has("organic")) {
                JSONObject data = object.getJSONObject("organic");
                // A missing "switch" saves false for organic users but true for non-organic ones.
                saveSwitch(data.optBoolean("switch", false),"organic");
            }
            if(object.has("notorganic")){
                JSONObject data = object.getJSONObject("notorganic");
                saveSwitch(data.optBoolean("switch", true),"notorganic");
            }
        }catch (JSONException e){
            Logger.error("FilterAdConfig",e.getMessage());
        }
    }
    public static boolean getSwitch(boolean err,String type) {
        String key = "switch_"+type;
        return getSharedPreferences().getBoolean(key, err);
    }

    private static SharedPreferences getSharedPreferences() {
        return PopCollageApplication.getInstance().getSharedPreferences("filter_ad_config",
                Context.MODE_PRIVATE);
    }
    private static void saveSwitch(boolean swit,String type) {
        String key = "switch_"+type;
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so
        // getSwitch sees the new value.
        getSharedPreferences()
                .edit()
                .putBoolean(key, swit)
                .apply();
    }
}
