package com.duapps.search.internal.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The search SDK's settings: the user's float-search switch, and the remote configs that the app
 * hands in through com.duapps.search.SearchSdk (read here).
 */
public class SearchSettings {

    /** {"floatsearch":{"setitem":bool,"fswitch":bool,"nuptime":hours}} */
    public static final String FLOAT_SEARCH_CONFIG = "float_search_config";
    /** {"engine":name,"records":max history records} */
    public static final String SEARCH_PAGE_CONFIG = "search_page_config";
    /** {"adslots":ad cards on the search page} */
    public static final String SEARCH_AD_CONFIG = "search_ad_config";

    private static final String DEFAULT_ENGINE = "Yahoo";
    private static final int DEFAULT_MAX_RECORDS = 10;
    private static final int DEFAULT_AD_SLOTS = 1;
    private static final int DEFAULT_PROTECT_HOURS = 12;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("du_search_settings", Context.MODE_PRIVATE);
    }

    public static void saveConfig(Context context, String name, String json) {
        prefs(context).edit().putString(name, json).apply();
    }

    private static JSONObject getConfig(Context context, String name) {
        try {
            return new JSONObject(prefs(context).getString(name, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONObject getFloatSearchConfig(Context context) {
        JSONObject config = getConfig(context, FLOAT_SEARCH_CONFIG).optJSONObject("floatsearch");
        return config != null ? config : new JSONObject();
    }

    /**
     * The user's choice; until there is one, the config's "fswitch".
     */
    public static boolean isFloatSearchEnabled(Context context) {
        return prefs(context).getBoolean("float_search_enabled",
                getFloatSearchConfig(context).optBoolean("fswitch", false));
    }

    public static void setFloatSearchEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("float_search_enabled", enabled).apply();
    }

    /**
     * Whether the float-search row shows in the host app's settings.
     */
    public static boolean isSettingEntryVisible(Context context) {
        return getFloatSearchConfig(context).optBoolean("setitem", false);
    }

    public static int getNewUserProtectHours(Context context) {
        return getFloatSearchConfig(context).optInt("nuptime", DEFAULT_PROTECT_HOURS);
    }

    public static String getDefaultEngineName(Context context) {
        return getConfig(context, SEARCH_PAGE_CONFIG).optString("engine", DEFAULT_ENGINE);
    }

    /**
     * How many searches the history keeps; 0 or less keeps all.
     */
    public static int getMaxRecordCount(Context context) {
        return getConfig(context, SEARCH_PAGE_CONFIG).optInt("records", DEFAULT_MAX_RECORDS);
    }

    public static int getAdSlotCount(Context context) {
        return getConfig(context, SEARCH_AD_CONFIG).optInt("adslots", DEFAULT_AD_SLOTS);
    }

    public static boolean isTargetApi23(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= 23;
    }
}
