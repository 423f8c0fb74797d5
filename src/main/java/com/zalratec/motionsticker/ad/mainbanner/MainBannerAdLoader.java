/*
 * Loads the main banner native ad through a DuNativeAd created for StickerConfig.codeId19 with the
 * application context. loadAd attaches the caller's listener and starts a load only when there is
 * a network and the main banner switch for the user's type is on. Each refusal is reported as an
 * "mb_ad_error" event. onDestroy detaches the listener and destroys the ad object.
 */
package com.zalratec.motionsticker.ad.mainbanner;

import android.content.Context;

import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.Utils;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.DataCallbackManager;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.EventLogger;

public class MainBannerAdLoader {
    private Context mAppContext = PopCollageApplication.getInstance();
    private DuNativeAd duNativeAd = new DuNativeAd(mAppContext, StickerConfig.codeId19);


    public void loadAd(DuAdListener duAdListener) {
        // A null listener is rejected even when no load would happen.
        if (duAdListener == null) {
            throw new IllegalArgumentException();
        }
        // When loading is refused, the listener is not attached and the caller gets no callback.
        if (canLoad()) {
            duNativeAd.setMobulaAdListener(duAdListener);
            duNativeAd.load();
        }
    }

    private boolean canLoad() {
        if (!Utils.checkNetWork(mAppContext)) {
            EventLogger.reportEvent("mb_ad_error", "net");
            return false;
        }

        boolean orgUser = AppPrefs.isOrganicUser();
        // Organic users follow isMainBannerOrgEnabled, others isMainBannerEnabled: an organic user
        // with the org switch off is refused with "sw" whatever the other switch says.
        if (!(orgUser && DataCallbackManager.isMainBannerOrgEnabled() || !orgUser && DataCallbackManager.isMainBannerEnabled())) {
            EventLogger.reportEvent("mb_ad_error", "sw");
            return false;
        }
        return true;
    }

    public void onDestroy() {
        // The listener is cleared before the ad object is destroyed.
        duNativeAd.setMobulaAdListener(null);
        duNativeAd.destroy();
    }
}
