/*
 * Receives a placement's loaded ad, and its errors and clicks per channel.
 */
package com.duapps.ad.entity.strategy;

import com.duapps.ad.AdError;

public interface AdStrategyListener {

    void onAdLoaded(NativeAd ad);

    void onAdError(AdStrategy strategy, AdError error);

    void onAdClick(AdStrategy strategy);
}
