package com.duapps.ad.entity;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad of the own ad server. fromJson reads the server's form of it: an object whose keys are
 * the field names below ("name" is the title), the two tracker lists as arrays of URLs.
 */
public class AdData {

    public long id;
    /**
     * The placement that served the ad.
     */
    public int sid;
    public String name;
    public String body;
    public String callToAction;
    public String socialContext;
    public String imageUrl;
    public String iconUrl;
    public String gifUrl;
    public String pkgName;
    /**
     * Where a click leads: a market or web URL.
     */
    public String clickUrl;
    public String brand;
    public String adSource;
    public String sourceSubType;
    public float rating;
    public String[] impressionTrackUrls;
    public String[] clickTrackUrls;
    /**
     * Set once the impression trackers have been called.
     */
    public boolean impressionReported;

    /**
     * An ad is shown with its title and leads somewhere: a click URL or a package.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(name) && !(TextUtils.isEmpty(clickUrl) && TextUtils.isEmpty(pkgName));
    }

    public static AdData fromJson(int sid, JSONObject json) {
        AdData data = new AdData();
        data.sid = sid;
        data.id = json.optLong("id");
        data.name = json.optString("name", null);
        data.body = json.optString("body", null);
        data.callToAction = json.optString("callToAction", null);
        data.socialContext = json.optString("socialContext", null);
        data.imageUrl = json.optString("imageUrl", null);
        data.iconUrl = json.optString("iconUrl", null);
        data.gifUrl = json.optString("gifUrl", null);
        data.pkgName = json.optString("pkgName", null);
        data.clickUrl = json.optString("clickUrl", null);
        data.brand = json.optString("brand", null);
        data.adSource = json.optString("adSource", null);
        data.sourceSubType = json.optString("sourceSubType", null);
        data.rating = (float) json.optDouble("rating", 0);
        data.impressionTrackUrls = toArray(json.optJSONArray("impressionTrackUrls"));
        data.clickTrackUrls = toArray(json.optJSONArray("clickTrackUrls"));
        return data;
    }

    private static String[] toArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] urls = new String[array.length()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = array.optString(i);
        }
        return urls;
    }
}
