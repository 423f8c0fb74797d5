package com.duapps.search.ui.view;

/**
 * A tap on a hot word: the search URL to open, the word for the search bar, and the word's id.
 */
public interface HotwordsClickListener {

    void onHotwordClick(String queryUrl, String query, String oid);
}
