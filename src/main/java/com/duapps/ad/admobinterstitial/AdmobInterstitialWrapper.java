/*
 * Wraps one loaded AdMob interstitial as a NativeAd so the cache manager can store it and hand it
 * out. It carries no text or images: the content getters return null and the star rating is fixed
 * at 4.5. getRealData exposes the InterstitialAd itself, and isValid ages the wrapper from its
 * construction. The manager's listener calls onClicked when the ad sends the user out of the app,
 * and onClicked notifies the SDK callback and reports the click.
 */
package com.duapps.ad.admobinterstitial;

import android.content.Context;
import android.view.View;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.AdStatsReporter;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class AdmobInterstitialWrapper implements NativeAd {

    /**
     * Set when the wrapper is built, which the manager does right after the ad loads.
     */
    private long createdTime = System.currentTimeMillis();
    private InterstitialAd interstitialAd;
    private Context mContext;
    private int adSlot;
    private DuAdDataCallBack mobulaCallback;

    public AdmobInterstitialWrapper(Context context, int adSlot, InterstitialAd interstitialAd) {
        this.mContext = context;
        this.interstitialAd = interstitialAd;
        this.adSlot = adSlot;
    }

    public boolean isValid() {
        final long current = System.currentTimeMillis();
        final long delta = current - createdTime;
        // Valid up to and including 120 minutes (7,200,000 ms) after construction. For example, 90
        // minutes gives 5,400,000 and passes, while 121 minutes gives 7,260,000 and fails.
        return delta <= 120 * 60 * 1000;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getAdCoverImageUrl() {
        return null;
    }

    @Override
    public String getAdIconUrl() {
        return null;
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public String getAdCallToAction() {
        return null;
    }

    @Override
    public String getAdBody() {
        return null;
    }

    @Override
    public String getAdTitle() {
        return null;
    }

    @Override
    public float getAdStarRating() {
        return 4.5f;
    }

    @Override
    public String getGifUrl() {
        return null;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack adDataCallBack) {
        this.mobulaCallback = adDataCallBack;
    }

    @Override
    public String getSourceType() {
        return "admobis";
    }

    @Override
    public int getAdChannelType() {
        return 10;
    }

    @Override
    public void registerViewForInteraction(View view) {
        // Delegates to the two-argument form, which reports a channel event for the slot and does
        // not keep the views.
        registerViewForInteraction(view, null);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> list) {
        AdStatsReporter.reportChannelEvent(mContext, adSlot, "admobis", -1997L);
    }

    public void onClicked() {
        if (mobulaCallback != null) {
            mobulaCallback.onAdClick();
        }
        AdStatsReporter.reportClick(mContext, adSlot, -1997L);
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public int getAdmobAdType() {
        return -1;
    }

    @Override
    public String getAdSource() {
        return "admobis";
    }

    @Override
    public Object getRealData() {
        return interstitialAd;
    }

    @Override
    public String getBrand() {
        return null;
    }
}
