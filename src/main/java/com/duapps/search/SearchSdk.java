package com.duapps.search;

import android.content.Context;

import com.duapps.search.internal.core.UserProtectManager;
import com.duapps.search.internal.settings.SearchSettings;

/**
 * The search SDK's entry: its start, and the remote configs the host app hands in.
 */
public class SearchSdk {

    /**
     * Starts the SDK: the new-user protection begins at the first start.
     */
    public static void init(Context context) {
        UserProtectManager.getInstance(context).start();
    }

    /**
     * Float-search config: {"floatsearch":{"setitem":bool,"fswitch":bool,"nuptime":hours}}.
     */
    public static void setFloatSearchConfig(Context context, String config) {
        SearchSettings.saveConfig(context, SearchSettings.FLOAT_SEARCH_CONFIG, config);
        // The protection's length may have changed.
        UserProtectManager.getInstance(context).start();
    }

    /**
     * Search-page config: {"engine":name,"records":count}.
     */
    public static void setSearchPageConfig(Context context, String config) {
        SearchSettings.saveConfig(context, SearchSettings.SEARCH_PAGE_CONFIG, config);
    }

    /**
     * Search-page ad config: {"adslots":count}.
     */
    public static void setSearchAdConfig(Context context, String config) {
        SearchSettings.saveConfig(context, SearchSettings.SEARCH_AD_CONFIG, config);
    }
}
