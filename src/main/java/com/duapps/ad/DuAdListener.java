package com.duapps.ad;

/**
 * What a placement tells its user; called on the main thread.
 */
public interface DuAdListener {

    void onError(DuNativeAd ad, AdError error);

    void onAdLoaded(DuNativeAd ad);

    void onClick(DuNativeAd ad);
}
