/*
 * Holds the AdError 4000 for an answer carrying no JSON data.
 */
package com.duapps.ad.mopub;

import com.duapps.ad.AdError;

public class MoPubAdError {

    public static final AdError NO_JSON_DATA_ERROR = new AdError(4000, "No JSON data");
}
