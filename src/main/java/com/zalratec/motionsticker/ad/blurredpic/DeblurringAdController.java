/*
 * Gates and starts loads of one shared native ad for the deblurring screen. getInstance lazily
 * builds a single controller that holds one DuNativeAd created with the app context. loadAd and
 * fill both go through isAvailable, which needs the blurred-ad switch to be on for the user's
 * organic state and a network connection. When a check fails, it logs a "daf" label naming that
 * check. Because the ad object is shared, each loadAd call replaces the listener set by the
 * previous caller.
 */
package com.zalratec.motionsticker.ad.blurredpic;

import android.content.Context;

import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.Utils;
import com.zalratec.motionsticker.DataCallbackManager;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.EventLogger;

public class DeblurringAdController {

    private static DeblurringAdController instance;

    private final Context mAppContext;
    private DuNativeAd nativeAd;

    private DeblurringAdController() {
        mAppContext = PopCollageApplication.getInstance();
        nativeAd = new DuNativeAd(mAppContext, StickerConfig.codeId30);
    }

    public static DeblurringAdController getInstance() {
        if (instance == null) {
            synchronized (DeblurringAdController.class) {
                if (instance == null) {
                    instance = new DeblurringAdController();
                }
            }
        }
        return instance;
    }

    /**
     * The checks run in order, so with the switch off the network is never checked and only the
     * "sw" label is sent.
     */
    private boolean isAvailable() {
        boolean isOrganic = AppPrefs.isOrganicUser();
        if (!DataCallbackManager.isBlurredAdEnabled(isOrganic)) {
            LogHelper.d("DeblurringAdController",
                    "isOrganic = " + isOrganic + " ,Deblurring ad switch is off");
            EventLogger.reportLabel("daf", "sw");
            return false;
        }
        if (!Utils.checkNetWork(PopCollageApplication.getInstance())) {
            LogHelper.d("DeblurringAdController", "no net work");
            EventLogger.reportLabel("daf", "net");
            return false;
        }
        return true;
    }

    /**
     * A null listener throws before any check runs. When isAvailable fails, nothing is loaded and
     * the listener is never called back.
     */
    public void loadAd(DuAdListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }

        if (isAvailable()) {
            nativeAd.setMobulaAdListener(listener);
            nativeAd.load();
        }
    }

    /**
     * Asks the shared ad to fill under the same checks as loadAd, leaving its listener unchanged.
     */
    public void fill() {
        if (isAvailable()) {
            nativeAd.fill();
        }
    }
}
