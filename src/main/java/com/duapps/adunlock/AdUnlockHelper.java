package com.duapps.adunlock;

import android.content.Context;

import com.duapps.ad.DuNativeAd;
import com.duapps.resultcard.EntranceType;
import com.duapps.scene.SceneConfigManager;

public class AdUnlockHelper {

    /**
     * Whether the result page of this entrance offers the ad-unlock panel: the config turns it on
     * for the entrance and, while AUTO_KILL_APP is locked, the config's interval (minutes) has
     * passed since the last offer and, if needAd, the entrance's ad-unlock placement holds an ad.
     * An unlocked feature's panel shows its switch.
     */
    public static boolean checkAdUnlock(Context context, EntranceType entranceType, boolean needAd) {
        SceneConfigManager.AdUnlockConfig config = SceneConfigManager.getAdUnlockConfig(context);
        if (!config.isEntranceEnabled(entranceType)) {
            return false;
        }
        LockedFeature feature = LockedFeature.AUTO_KILL_APP;
        if (feature.isUnlocked()) {
            return true;
        }
        if (System.currentTimeMillis() - UnlockSettings.getLastShownTime(context, feature) < config.interval * 60000L) {
            return false;
        }
        return !needAd || new DuNativeAd(context, entranceType.getAdPid()).getTotal() > 0;
    }
}
