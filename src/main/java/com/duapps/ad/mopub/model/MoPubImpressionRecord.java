package com.duapps.ad.mopub.model;

import org.json.JSONArray;

/**
 * A MoPub ad the user was shown.
 */
public class MoPubImpressionRecord {

    public String adUnitId;
    public String clickTracker;
    public JSONArray impTrackers;
    public long time;
}
