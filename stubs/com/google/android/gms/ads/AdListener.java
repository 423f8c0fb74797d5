/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which can't be had here. Only the
 * members the project calls; every load ends in "no fill" through the listener the code gives.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
