/*
 * Adapts a loaded com.facebook.ads.NativeAd to the SDK's NativeAd interface: text and image
 * getters read straight from the Facebook object, and fields Facebook does not supply answer null,
 * 0 or -1. Registering a view hands it to Facebook and reports a show. Facebook's click callback,
 * routed through onClicked by the loading channel, notifies the placement's DuAdDataCallBack and
 * reports a click. isValid expires the wrapper once the configured cache time has passed since it
 * was built.
 */
package com.duapps.ad.entity;

import android.content.Context;
import android.view.View;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.AdStatsReporter;

import java.util.List;

/**
 * A loaded Facebook native ad of the "facebook" channel (channel 2). getRealData() is the
 * com.facebook.ads.NativeAd.
 */
public class FacebookNativeAd implements NativeAd {

    protected final Context mContext;
    private final int mSid;
    private final com.facebook.ads.NativeAd mAd;
    /**
     * Taken when the wrapper is built, which the channel does in its load callback, so age counts
     * from the moment the ad arrived.
     */
    private final long mLoadTime = System.currentTimeMillis();
    private DuAdDataCallBack mCallBack;

    public FacebookNativeAd(Context context, int sid, com.facebook.ads.NativeAd ad) {
        mContext = context;
        mSid = sid;
        mAd = ad;
    }

    public boolean isValid() {
        // The limit is read from preferences on each call; with the default of one hour, an ad
        // loaded at 0 ms still counts as valid at exactly 3,600,000 ms and expires one ms later.
        return System.currentTimeMillis() - mLoadTime <= SharedPrefsUtils.getCacheValidTime(mContext);
    }

    /**
     * Called when Facebook reports a click on the registered view.
     */
    public void onClicked() {
        if (mCallBack != null) {
            mCallBack.onAdClick();
        }
        // -1 goes where MoPubNativeAd passes its ad id, as this wrapper has none.
        AdStatsReporter.reportClick(mContext, mSid, -1L);
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getAdCoverImageUrl() {
        return mAd.getAdCoverImage() == null ? null : mAd.getAdCoverImage().getUrl();
    }

    @Override
    public String getAdIconUrl() {
        return mAd.getAdIcon() == null ? null : mAd.getAdIcon().getUrl();
    }

    @Override
    public String getAdSocialContext() {
        return mAd.getAdSocialContext();
    }

    @Override
    public String getAdCallToAction() {
        return mAd.getAdCallToAction();
    }

    @Override
    public String getAdBody() {
        return mAd.getAdBody();
    }

    @Override
    public String getAdTitle() {
        return mAd.getAdTitle();
    }

    @Override
    public float getAdStarRating() {
        return 0;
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
    public void setMobulaAdListener(DuAdDataCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public String getSourceType() {
        return "facebook";
    }

    @Override
    public int getAdChannelType() {
        return 2;
    }

    @Override
    public void registerViewForInteraction(View view) {
        mAd.registerViewForInteraction(view);
        // Each registration reports one more show, so registering the same ad again counts it
        // twice.
        AdStatsReporter.reportShow(mContext, mSid, getSourceType(), -1L);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        mAd.registerViewForInteraction(view, clickableViews);
        AdStatsReporter.reportShow(mContext, mSid, getSourceType(), -1L);
    }

    @Override
    public void unregisterView() {
        mAd.unregisterView();
    }

    @Override
    public void destroy() {
        mAd.destroy();
    }

    @Override
    public int getAdmobAdType() {
        return -1;
    }

    @Override
    public String getAdSource() {
        return getSourceType();
    }

    @Override
    public Object getRealData() {
        return mAd;
    }

    @Override
    public String getBrand() {
        return null;
    }
}
