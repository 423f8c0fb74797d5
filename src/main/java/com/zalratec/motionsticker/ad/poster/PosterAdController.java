/*
 * Owns one native ad loader on the app's default placement and starts a load only when isAdAllowed
 * passes. The check reads the poster-download ad switch for the user's organic flag, then whether
 * a network is available. Each failure sends a poster_ad_error event with its own error code. When
 * a load is refused, the listener is never attached, so the caller gets no callback.
 */
package com.zalratec.motionsticker.ad.poster;

import android.content.Context;

import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.ad.AdPlacementConfig;
import com.zalratec.motionsticker.posterdown.PosterDownloadConfig;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.Logger;
import com.zalratec.motionsticker.utils.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PosterAdController {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PosterAdController instance;
    private DuNativeAd nativeAd;
    private final Context mAppContext = PopCollageApplication.getInstance();

    public static PosterAdController getInstance() {
        if (instance == null) {
            synchronized (PosterAdController.class) {
                if (instance == null) {
                    instance = new PosterAdController();
                }
            }
        }
        return instance;
    }

    private PosterAdController() {
        // The app's default placement: the ad SDK fills only the placements the app starts it with.
        nativeAd = new DuNativeAd(mAppContext, AdPlacementConfig.PidDefault);
    }

    public void loadAd(DuAdListener duAdListener) {
        // A null listener throws even when the load would be refused.
        if (duAdListener == null) {
            throw new IllegalArgumentException();
        }

        boolean shouldLoadAd = isAdAllowed();

        if (shouldLoadAd) {

            nativeAd.setMobulaAdListener(duAdListener);

            nativeAd.load();
        }
    }

    private boolean isAdAllowed() {
        boolean shouldLoadAd = true;
        boolean bigRuser = AppPrefs.isOrganicUser();
        // The switch is checked first, so when it is off the network is never checked. At most one
        // error event is sent per refused call.
        if (!PosterDownloadConfig.getAdSwitch(bigRuser)) {
            shouldLoadAd = false;
            Logger.debug("PosterDownAdController", "isOrganic = " + bigRuser + ",模板下载 ad switch is off");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("error_code", "error1");
                EventLogger.sendJsonEvent("poster_ad_error", jsonObject);
            } catch (JSONException e) {
            }
        } else if (!NetworkUtil.isNetworkAvailable(mAppContext)) {
            shouldLoadAd = false;
            Logger.debug("PosterDownAdController", "no net work");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("error_code", "error2");
                EventLogger.sendJsonEvent("poster_ad_error", jsonObject);
            } catch (JSONException e) {
            }
        }
        return shouldLoadAd;
    }
}
