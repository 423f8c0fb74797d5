/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), which can't be had here. Only the
 * members the project calls; every load ends in no fill through the listener the code gives.
 */
package com.facebook.ads;

public interface Ad {

    void loadAd();

    void destroy();
}
