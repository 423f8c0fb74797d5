package com.duapps.ad.mopub.model;

/**
 * A MoPub ad the user clicked.
 */
public class MoPubAdRecord {

    public String adUnitId;
    public String clickTracker;
    public long time;
}
