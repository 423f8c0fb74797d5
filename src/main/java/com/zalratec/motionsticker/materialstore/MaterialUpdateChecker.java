/*
 * Asks the API whether new materials have appeared since the last fetch and saves the answer in
 * preferences. checkNewMaterial does nothing while the stored flag already says new materials
 * exist. Otherwise it requests the endpoint with the saved timestamp and, when the response has a
 * "data" object, saves the returned timestamp and sets the flag if the "new" array is non-empty.
 * Failed requests change nothing. One Volley queue is shared by all calls.
 */
package com.zalratec.motionsticker.materialstore;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.utils.AppListUtils;
import com.zalratec.motionsticker.utils.AppPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaterialUpdateChecker {
    /**
     * Relative path appended to the base URL, which is the "playcam.api" system property when set
     * and StickerConfig.apiBaseUrl otherwise.
     */
    private static final String URL = "material-checknew";
    private static RequestQueue sRequestQueue;

    public static boolean isMaterialChecked() {
        return AppPrefs.isDecorationNew();
    }

    public static void setMaterialChecked(boolean checked) {
        AppPrefs.setDecorationNew(checked);
    }

    public static void checkNewMaterial() {
        // Once the flag is true, no further requests go out until something calls
        // setMaterialChecked(false).
        if (isMaterialChecked()) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("timestamp", AppPrefs.getDecorationLastFetchTime());
        String url = AppListUtils.buildUrl(System.getProperty("playcam.api", StickerConfig.apiBaseUrl) + URL, params);
        // A null request body makes Volley send a GET, with the timestamp carried in the query
        // string built above.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject dataObject = response.optJSONObject("data");
                        if (dataObject != null) {
                            JSONArray jsonArray = dataObject.optJSONArray("new");
                            // optString gives an empty string when "timestamp" is missing, and
                            // that empty value is what gets saved.
                            String timestamp = dataObject.optString("timestamp");
                            AppPrefs.setDecorationLastFetchTime(timestamp);
                            AppPrefs.setDecorationNew(jsonArray != null && jsonArray.length() > 0);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        Context context = PopCollageApplication.getInstance();
        // A single request queue is built on first use and shared by later calls.
        synchronized (MaterialUpdateChecker.class) {
            if (sRequestQueue == null) {
                // Built from the application context, so the queue is not tied to any screen's
                // lifetime.
                sRequestQueue = Volley.newRequestQueue(context);
            }
            sRequestQueue.add(jsonObjectRequest);
        }
    }
}
