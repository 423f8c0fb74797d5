package com.duapps.ad.mopub.model;

import android.text.TextUtils;

import org.json.JSONArray;

/**
 * One MoPub native ad, as MoPub's answer gives it.
 */
public class MPData {

    /**
     * How long, in ms, a MoPub ad may wait in the cache.
     */
    private static final long VALID_TIME = 60 * 60 * 1000L;

    public long id;
    public String adUnitId;
    public String name;
    public String description;
    public String ctaText;
    public String iconUrl;
    public String imageUrl;
    public String clickUrl;
    public String clickTracker;
    public JSONArray impTrackers;
    public float rating;
    public int adType;
    public String sourceTag;
    public int adPosition;
    public String channel;
    public long createTime;

    public boolean isValid() {
        long age = System.currentTimeMillis() - createTime;
        return !TextUtils.isEmpty(name) && age >= 0 && age < VALID_TIME;
    }
}
