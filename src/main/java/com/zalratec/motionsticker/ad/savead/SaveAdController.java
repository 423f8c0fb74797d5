/*
 * Process-wide gatekeeper for the save-screen ad. It decides whether an ad may be loaded and
 * whether the save dialog should appear, using the config switches, the organic-user flag and
 * network state. preloadAd asks SaveAdLoader to fill only when every gate passes and reports
 * nothing. SaveAdDialog calls canLoadAd(true), so a failed gate is also reported.
 */
package com.zalratec.motionsticker.ad.savead;

import android.content.Context;

import com.duapps.ad.base.Utils;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.Logger;

public class SaveAdController {
    private final Context mContext;

    private final SaveAdLoader adLoader;
    
    private static SaveAdController instance;

    public void preloadAd() {
        if (canLoadAd(false)) {
            adLoader.fill();
        }
    }

    /**
     * Gates are checked in order, and the first failure decides the reported value: feature switch
     * off reports 7, ad switch off reports 3, no network reports 1. For example, an organic user
     * with save_org_switch true and savead_org_switch false gets false and, with reportIfFailed, a
     * report of 3 without any network check.
     */
    public boolean canLoadAd(boolean reportIfFailed) {
        boolean enabled = false;

        boolean isOrganicUser = AppPrefs.isOrganicUser();
        if (!SaveAdConfig.isSaveAdEnabled(isOrganicUser)) {
            Logger.d("SaveAdController", "保存广告不拉取，功能开关 isOrganic = " + isOrganicUser + " ,save ad switch is off");
            if (reportIfFailed) {
                EventLogger.reportValue("pt_safl", 7);
            }

        } else if (!SaveAdConfig.isAdSwitchOn(isOrganicUser)) {
            Logger.d("SaveAdController", "保存广告不拉取，广告开关  isOrganic = " + isOrganicUser + " ,save ad switch is off");
            if (reportIfFailed) {
                EventLogger.reportValue("pt_safl", 3);
            }
        } else if (!Utils.checkNetWork(mContext)) {
            Logger.d("SaveAdController", "isOrganic = " + isOrganicUser + " ,save ad network is not avaialble");
            if (reportIfFailed) {
                EventLogger.reportValue("pt_safl", 1);
            }
        } else {
            enabled = true;
        }
        return enabled;
    }

    private SaveAdController(Context context) {
        // Keeps the application context so the singleton does not hold the caller's context.
        mContext = context.getApplicationContext();
        adLoader = SaveAdLoader.getInstance();
    }

    /**
     * Double-checked creation on the class lock, built from the application object.
     */
    public static SaveAdController getInstance() {
        if (instance == null) {
            synchronized (SaveAdController.class) {
                if (instance == null) {
                    instance = new SaveAdController(PopCollageApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Checks only the feature switch, not the ad switch or the network, and always reports 7 when
     * it is off.
     */
    public boolean isSaveDialogEnabled() {

        boolean isOrganicUser = AppPrefs.isOrganicUser();

        if (!SaveAdConfig.isSaveAdEnabled(isOrganicUser)) {
            Logger.d("SaveAdController", "保存弹窗功能，云端配置为关");
            EventLogger.reportValue("pt_safl", 7);
            return false;
        }
        return true;
    }
}
