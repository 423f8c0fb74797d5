/*
 * Stand-in for the ad SDK's client of the maker's ad server (the "download" channel). It answers
 * from the ad inventory file (see AdDataSourceManager): the "ads" list of the placement's entry,
 * each <ad> an object with the fields of com.duapps.ad.entity.AdData:
 *   {"id": 1, "name": "<title>", "body": "...", "iconUrl": "...", "imageUrl": "...",
 *    "callToAction": "...", "pkgName": "...", "clickUrl": "<market or web URL>",
 *    "impressionTrackUrls": ["..."], "clickTrackUrls": ["..."], ...}
 * No property, no file or no entry: an answer without ads (no fill). It answers on the calling
 * thread.
 */
package com.duapps.ad.base;

import android.content.Context;

import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.AdModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class AdRequestClient {

    private static AdRequestClient instance;

    private AdRequestClient() {
    }

    public static synchronized AdRequestClient getInstance(Context context) {
        if (instance == null) {
            instance = new AdRequestClient();
        }
        return instance;
    }

    /**
     * Asks for page pn (from 1) of count ads of placement sid.
     */
    public void loadAds(int sid, int pn, AdLoadCallback<AdModel> callback, int count) {
        callback.onStart();
        AdModel model = new AdModel();
        model.sid = sid;
        try {
            JSONObject placement = AdDataSourceManager.readPlacement(sid);
            JSONArray ads = placement == null ? null : placement.optJSONArray("ads");
            for (int i = (pn - 1) * count; ads != null && i < ads.length() && i < pn * count; i++) {
                model.ads.add(AdData.fromJson(sid, ads.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            callback.onFail(500, e.toString());
            return;
        }
        callback.onSuccess(200, model);
    }
}
