/*
 * Stand-in for the MoPub SDK's native ad request (see com.mopub.mobileads.MoPubView).
 */
package com.mopub.network;

import com.android.volley.VolleyError;

public class AdRequest {

    public interface Listener {
        void onErrorResponse(VolleyError error);

        void onSuccess(AdResponse response);
    }

    private AdRequest() {
    }
}
