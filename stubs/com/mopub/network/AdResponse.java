/*
 * Stand-in for the MoPub SDK's native ad answer (see com.mopub.mobileads.MoPubView). The
 * stand-in never answers with an ad, so there is none of these.
 */
package com.mopub.network;

import org.json.JSONObject;

public abstract class AdResponse {

    public abstract boolean hasJson();

    public abstract JSONObject getJsonBody();
}
