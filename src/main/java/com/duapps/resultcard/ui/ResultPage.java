package com.duapps.resultcard.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;

import com.duapps.resultcard.EntranceType;

/**
 * The result page of a scene: {@code with(activity)...show()} puts the page, still hidden, into
 * the given container of the activity (its ad card is made when it shows); dismiss(activity)
 * then takes away what stands before it, playing the page's entrance.
 */
public class ResultPage {
    private static final String TAG = "ResultPage";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static void dismiss(Activity activity) {
        BaseResultFragment fragment = find(activity);
        if (fragment != null) {
            fragment.playEntranceAnimations();
        }
    }

    public static boolean isShowing(Activity activity) {
        BaseResultFragment fragment = find(activity);
        return fragment != null && fragment.getView() != null && fragment.isPageShown();
    }

    private static BaseResultFragment find(Activity activity) {
        return (BaseResultFragment) activity.getFragmentManager().findFragmentByTag(TAG);
    }

    public static class Builder {
        private final Activity activity;
        private int layoutId;
        private MetaDataProvider metaData;
        private Style style;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The id of the container that the page goes into.
         */
        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setMetaData(MetaDataProvider metaData) {
            this.metaData = metaData;
            return this;
        }

        public Builder setConfig(Style style) {
            this.style = style;
            return this;
        }

        public void show() {
            BaseResultFragment fragment = new SingleCardResultFragment();
            fragment.resultParams = metaData;
            fragment.resultStyle = style;
            FragmentManager manager = activity.getFragmentManager();
            manager.beginTransaction().replace(layoutId, fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    /**
     * The scene and the entrance that a page is shown for.
     */
    public static class MetaDataProvider {
        public final String sceneKey;
        public final EntranceType entranceType;

        public MetaDataProvider(String sceneKey, EntranceType entranceType) {
            this.sceneKey = sceneKey;
            this.entranceType = entranceType;
        }
    }

    /**
     * Builds a page's Style from what the scene tells it (extras: "scene", "bg", "imageuri" and
     * the scene's counts).
     */
    public static class Config {
        private Bundle extras;

        public Config setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Style build() {
            Style style = new Style();
            style.extras = extras;
            return style;
        }
    }

    /**
     * A page's look; SingleCardResultPageLayout takes its defaults from the theme.
     */
    public static class Style {
        public Drawable headerBg;
        public int headerTextColor;
        public String commonTextTitle;
        public String commonTextContent;
        public Drawable adUnlockBtnBg;
        public int adUnlockBtnTextColor;
        public int adUnlockTitleTextColor;
        public int adUnlockDesTextColor;
        public Pair<Drawable, Drawable> adUnlockSwitchIcons;
        public Drawable adBtnBg;
        public int adBtnTextColor;
        public Bundle extras;
    }
}
