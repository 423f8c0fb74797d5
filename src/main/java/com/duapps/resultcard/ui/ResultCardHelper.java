package com.duapps.resultcard.ui;

import android.app.Activity;
import android.util.SparseArray;

import com.duapps.ad.DuNativeAd;
import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.adbase.ADCardController;
import com.duapps.scene.SceneSdk;
import com.duapps.scene.SceneType;

/**
 * Keeps one card controller per placement and readies a result page's ads before it shows.
 */
public class ResultCardHelper {
    private static final SparseArray<ADCardController> controllers = new SparseArray<ADCardController>();

    /**
     * Fills the entrance's card placement and, except for picture scenes (which show no ad-unlock
     * panel), its ad-unlock placement.
     */
    public static void init(Activity activity, EntranceType entranceType, SceneType sceneType) {
        getController(entranceType.getControllerId()).fill();
        if (sceneType != SceneType.COFFEE_PICTURE && sceneType != SceneType.PINK_PICTURE) {
            new DuNativeAd(activity, entranceType.getAdPid()).fill();
        }
    }

    public static synchronized ADCardController getController(int slotId) {
        ADCardController controller = controllers.get(slotId);
        if (controller == null) {
            controller = new ADCardController(SceneSdk.getContext(), slotId);
            controllers.put(slotId, controller);
        }
        return controller;
    }
}
