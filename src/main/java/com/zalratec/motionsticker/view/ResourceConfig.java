package com.zalratec.motionsticker.view;

import com.zalratec.livefilters.R;

/**
 * Pictures and texts of PullToRefreshLayout's header and footer. A subclass may give its own
 * arrays; null keeps the defaults.
 * Pictures: 0 arrow, 1 header done, 2 header failed, 3 footer done, 4 footer failed.
 * Texts: 0 pull down, 1 release to refresh, 2 refreshing, 3 refreshed, 4 refresh failed,
 * 5 pull up, 6 release to load, 7 loading, 8 loaded, 9 load failed.
 */
public abstract class ResourceConfig {

    private static final int[] IMAGES = { R.drawable.app_ptr_arrow, R.drawable.app_ptr_done,
            R.drawable.app_ptr_failed, R.drawable.app_ptr_done, R.drawable.app_ptr_failed };

    private static final int[] TEXTS = { R.string.app_ptr_pull_down, R.string.app_ptr_release_refresh,
            R.string.app_ptr_refreshing, R.string.app_ptr_refreshed, R.string.app_ptr_refresh_failed,
            R.string.app_ptr_pull_up, R.string.app_ptr_release_load, R.string.app_ptr_loading,
            R.string.app_ptr_loaded, R.string.app_ptr_load_failed };

    public abstract int[] customImageResources();

    public abstract int[] customTextResources();

    public int[] getImageResources() {
        int[] images = customImageResources();
        return images != null ? images : IMAGES;
    }

    public int[] getTextResources() {
        int[] texts = customTextResources();
        return texts != null ? texts : TEXTS;
    }
}
