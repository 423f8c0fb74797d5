package com.duapps.resultcard.ui;

import android.app.Fragment;

import com.duapps.utils.StatsManager;

/**
 * A result page, put in place by ResultPage with its entrance (resultParams) and look
 * (resultStyle); it shows when ResultPage plays its entrance.
 */
public abstract class BaseResultFragment extends Fragment {
    ResultPage.MetaDataProvider resultParams;
    ResultPage.Style resultStyle;

    abstract void playEntranceAnimations();

    abstract String getName();

    abstract boolean isPageShown();

    /**
     * Called by the page once it shows.
     */
    void onResultShown() {
        StatsManager.getInstance(getActivity()).reportEvent("ds_rpage_show", getName(), 1);
    }
}
