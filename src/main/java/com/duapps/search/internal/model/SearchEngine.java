package com.duapps.search.internal.model;

import android.graphics.Bitmap;

/**
 * A search engine of the picker: the query is appended to searchUrl.
 */
public class SearchEngine {

    public final String name;
    public final String searchUrl;
    /** Shown in the search bar while the engine is chosen. */
    public final Bitmap barIcon;
    /** Shown beside the name in the engine popup. */
    public final Bitmap popupIcon;

    public SearchEngine(String name, String searchUrl, Bitmap barIcon, Bitmap popupIcon) {
        this.name = name;
        this.searchUrl = searchUrl;
        this.barIcon = barIcon;
        this.popupIcon = popupIcon;
    }
}
