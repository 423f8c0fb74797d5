/*
 * Keeps one ADCardController per slot id in a static map, created on first request with the
 * SceneSdk context, so all callers for a slot share one ad cache.
 */
package com.zalratec.motionsticker.resultpage.ad;

import com.duapps.scene.SceneSdk;

import java.util.HashMap;

public class AdCardControllerCache {

    private static HashMap<Integer, ADCardController> controllers = new HashMap<Integer, ADCardController>();

    /**
     * 获取对应slotID的cardController
     */
    public static synchronized ADCardController getController(int slotId) {
        // Synchronized, so concurrent first calls for one slot cannot create two controllers.
        ADCardController controller = controllers.get(slotId);
        if (controller == null) {
            controller = new ADCardController(SceneSdk.getContext(), slotId);
            controllers.put(slotId, controller);
        }
        return controller;
    }

}
