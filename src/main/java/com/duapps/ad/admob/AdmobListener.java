package com.duapps.ad.admob;

/**
 * What an AdMob native ad tells its owner.
 */
public interface AdmobListener {

    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdLeftApplication();

    void onAdOpened();

    void onAdLoaded();
}
