package com.duapps.search.internal.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.duapps.search.AppResources;
import com.duapps.search.internal.model.SearchEngine;

import java.util.ArrayList;

/**
 * The engines of the picker, in picker order; the first is the one used for an unknown name.
 */
public class SearchEngineManager {

    private static final String[] NAMES = {"Yahoo", "Google", "Bing"};
    private static final String[] URLS = {
            "https://search.yahoo.com/search?p=",
            "https://www.google.com/search?q=",
            "https://www.bing.com/search?q="};
    private static final int[] ICONS = {
            AppResources.DrawableRes.search_engine_yahoo,
            AppResources.DrawableRes.search_engine_google,
            AppResources.DrawableRes.search_engine_bing};

    private static SearchEngineManager instance;

    private final ArrayList<SearchEngine> searchEngines = new ArrayList<SearchEngine>();

    public static synchronized SearchEngineManager getInstance(Context context) {
        if (instance == null) {
            instance = new SearchEngineManager(context.getApplicationContext());
        }
        return instance;
    }

    private SearchEngineManager(Context context) {
        for (int i = 0; i < NAMES.length; i++) {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), ICONS[i]);
            searchEngines.add(new SearchEngine(NAMES[i], URLS[i], icon, icon));
        }
    }

    public ArrayList<SearchEngine> getSearchEngines() {
        return searchEngines;
    }

    /**
     * Never null: an unknown name gives the first engine.
     */
    public SearchEngine getSearchEngine(String name) {
        for (SearchEngine engine : searchEngines) {
            if (engine.name.equals(name)) {
                return engine;
            }
        }
        return searchEngines.get(0);
    }

    /**
     * Drops the engines when the search UI closes; the next getInstance loads them again.
     */
    public void release() {
        synchronized (SearchEngineManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
