package com.duapps.ad.entity.strategy;

import android.view.View;

import com.duapps.ad.DuAdDataCallBack;

import java.util.List;

/**
 * One ad of any channel, as the app shows it.
 */
public interface NativeAd {

    String getId();

    String getAdCoverImageUrl();

    String getAdIconUrl();

    String getAdSocialContext();

    String getAdCallToAction();

    String getAdBody();

    String getAdTitle();

    float getAdStarRating();

    String getGifUrl();

    String getPkgName();

    void setMobulaAdListener(DuAdDataCallBack callBack);

    String getSourceType();

    /**
     * 2 Facebook, 4 AdMob native, 7 own server, 8 MoPub banner, 9 MoPub native,
     * 10 AdMob interstitial, 11 trending words, 12 Facebook (second channel).
     */
    int getAdChannelType();

    void registerViewForInteraction(View view);

    void registerViewForInteraction(View view, List<View> clickableViews);

    void unregisterView();

    void destroy();

    int getAdmobAdType();

    String getAdSource();

    Object getRealData();

    String getBrand();
}
