package com.duapps.ad;

import com.duapps.ad.entity.strategy.NativeAd;

/**
 * What a controller, or a single ad for its clicks, tells its owner.
 */
public interface DuAdDataCallBack {

    void onAdLoaded(NativeAd ad);

    void onAdError(AdError error);

    void onAdClick();
}
