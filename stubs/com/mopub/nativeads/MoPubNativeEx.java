/*
 * Stand-in for the MoPub SDK's native ad loader (see com.mopub.mobileads.MoPubView). It has no
 * server: there is no request URL, and every request ends in "no fill".
 */
package com.mopub.nativeads;

import android.content.Context;

import com.android.volley.VolleyError;
import com.mopub.network.AdRequest;

public class MoPubNativeEx {

    private final AdRequest.Listener listener;

    public MoPubNativeEx(Context context, String adUnitId, AdRequest.Listener listener) {
        this.listener = listener;
    }

    public String getRequestURL() {
        return null;
    }

    public void requestNativeAd(String url) {
        listener.onErrorResponse(new VolleyError("no fill"));
    }
}
