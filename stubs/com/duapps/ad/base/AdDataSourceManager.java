/*
 * Stand-in for the ad SDK's source lists, which the maker's ad server sends: for each placement,
 * the unit ids of the other ad networks that may fill it. Here they come from the ad inventory
 * file that the system property "ad.inventory" names, a JSON object keyed by placement id:
 *   {"<pid>": {"ads": [<ad>, ...], "admobis": [<AdMob interstitial unit id>, ...],
 *              "mopub": [<MoPub native unit id>, ...], "mopubb": [<MoPub banner unit id>, ...]}}
 * (an <ad> is described in AdRequestClient). Every key may be missing; no property, no file or no
 * entry: no ids.
 */
package com.duapps.ad.base;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AdDataSourceManager {

    private static AdDataSourceManager instance;

    private AdDataSourceManager() {
    }

    public static synchronized AdDataSourceManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdDataSourceManager();
        }
        return instance;
    }

    /**
     * The name of the inventory file the lists come from, or "" without one.
     */
    public static String getSourceTag(Context context) {
        String path = System.getProperty("ad.inventory");
        return path == null ? "" : new File(path).getName();
    }

    public List<String> getAmisIds(int sid) {
        return getIds(sid, "admobis");
    }

    public List<String> getMoPubIds(int sid) {
        return getIds(sid, "mopub");
    }

    public List<String> getAdUnitIds(int sid) {
        return getIds(sid, "mopubb");
    }

    private List<String> getIds(int sid, String network) {
        List<String> ids = new ArrayList<>();
        try {
            JSONObject placement = readPlacement(sid);
            JSONArray array = placement == null ? null : placement.optJSONArray(network);
            for (int i = 0; array != null && i < array.length(); i++) {
                ids.add(array.getString(i));
            }
        } catch (IOException | JSONException e) {
            ids.clear();
        }
        return ids;
    }

    /**
     * The inventory's entry of a placement, or null when there is no property, file or entry.
     */
    static JSONObject readPlacement(int sid) throws IOException, JSONException {
        String path = System.getProperty("ad.inventory");
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            byte[] data = new byte[(int) new File(path).length()];
            int read = 0;
            for (int n; read < data.length && (n = in.read(data, read, data.length - read)) > 0; ) {
                read += n;
            }
            return new JSONObject(new String(data, 0, read, "UTF-8")).optJSONObject(String.valueOf(sid));
        }
    }
}
