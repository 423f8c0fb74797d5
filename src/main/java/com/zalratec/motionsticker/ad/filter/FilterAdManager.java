/*
 * Singleton that owns one DuNativeAd for the filter placement, built with the app context. loadAd
 * starts a load only when the network is up and the stored switch is on. canShow applies the same
 * checks plus a non-zero ad count. createCardView gates on canShow, wraps the loaded ad in a
 * FilterAdView and records its source type for getSourceType.
 */
package com.zalratec.motionsticker.ad.filter;

import android.content.Context;

import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.resultcard.adbase.DXClickListener;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.DensityUtils;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.NetworkUtil;

/**
 * Loads the filter native ad and builds its card view
 */

public class FilterAdManager {
    private static FilterAdManager instance;
    private DuNativeAd nativeAd;
    private String sourceType = null;
    private Context mAppContext;
    private FilterAdManager() {
        mAppContext = PopCollageApplication.getInstance();
        nativeAd = new DuNativeAd(mAppContext, StickerConfig.codeId31, 1);
    }

    public static FilterAdManager getInstance() {
        if (instance == null) {
            synchronized (FilterAdManager.class) {
                if (instance == null) {
                    instance = new FilterAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null listener throws before any check. When the checks fail, the listener is never called.
     */
    public void loadAd(DuAdListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        if (isAvailable()) {
            nativeAd.setMobulaAdListener(listener);
            nativeAd.load();
        }
    }
    /**
     * Checks the network, then the switch, then the ad count. It reports value 1, 3 or 2 for the
     * first failure, so each call sends at most one code.
     */
    public boolean canShow(){
        if(!NetworkUtil.isNetworkAvailable(mAppContext)){
            //无网络
            EventLogger.reportValue("fliter_ad_fail",1);
            return false;
        }
        boolean organic = AppPrefs.isOrganicUser();
        // With nothing saved, the switch defaults to on for non-organic users and off for organic
        // ones.
        if(!FilterAdConfig.getSwitch(!organic,organic?"organic":"notorganic")){
            //开关
            EventLogger.reportValue("fliter_ad_fail",3);
            return false;
        }
        if(getAdCount()<=0){
            //无片源
            EventLogger.reportValue("fliter_ad_fail",2);
            return false;
        }
        return true;
    }
    /**
     * Uses the same network and switch gates as canShow, without the ad count or event reporting.
     */
    private boolean isAvailable() {
        if(!NetworkUtil.isNetworkAvailable(mAppContext)){
            return false;
        }
        boolean organic = AppPrefs.isOrganicUser();
        return FilterAdConfig.getSwitch(!organic,organic?"organic":"notorganic");
    }
    public int getAdCount(){
        return nativeAd.getTotal();
    }

    /**
     * Returns null whenever canShow fails, so callers must handle a missing card.
     */
    public FilterAdView createCardView(DuNativeAd ad) {
        if(!canShow()){
            return null;
        }else {
            final NativeAd adData = ad.getDuAdData();
            FilterAdView mAdView = new FilterAdView(mAppContext, adData);
            // Each card built overwrites this, so getSourceType reflects the latest card.
            sourceType = adData.getSourceType();
            // Adds 15 dp of left padding converted to pixels; the other sides stay zero.
            mAdView.setPadding(DensityUtils.dpToPx(15f), 0, 0, 0);
            mAdView.setDXClickListener(new DXClickListener() {
                @Override
                public void onDXClick() {
                    //点击
                    EventLogger.reportAdEvent("fliter_ad",true,adData.getSourceType());
                }
            });
            return mAdView;
        }
    }

    public String getSourceType() {
        return sourceType;
    }
}
