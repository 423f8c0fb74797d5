/*
 * Reports guide-page show, click and install events for an ad package. All three public methods
 * differ only in the event tag and pass through sendReport. That method builds one JSON object
 * with the package, sid, entry, source and the current network type, and sends it through
 * StatsManager using the SDK's shared context.
 */
package com.duapps.stats;

import com.duapps.scene.SceneSdk;
import com.duapps.utils.Logger;
import com.duapps.utils.NetworkUtils;
import com.duapps.utils.StatsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneReport {

    //srp指导页展示
    public static void reportGuideShow(String adPkg, int sid, String source, String entry) {
        sendReport("ds_srp_guidesh", adPkg, sid, source, entry);
    }

    //srp指导页点击
    public static void reportGuideClick(String adPkg, int sid, String source, String entry) {
        sendReport("ds_srp_guidecl", adPkg, sid, source, entry);
    }

    //srp指导页安装
    public static void reportGuideInstall(String adPkg, int sid, String source, String entry) {
        sendReport("ds_srp_guidein", adPkg, sid, source, entry);
    }

    /**
     * Depends on SceneSdk.getContext() for both the network type and the StatsManager instance, so
     * the SDK context must be available before any report.
     */
    private static void sendReport(String tag, String adPkg, int sid, String source, String entry) {
        try {
            JSONObject object = new JSONObject();
            object.put("adpkg", adPkg);
            object.put("sid", sid);
            object.put("entry", entry);
            object.put("source", source);
            // The network type is taken when each report is sent, not when the guide was shown.
            object.put("net", NetworkUtils.getNetworkType(SceneSdk.getContext()));
            StatsManager.getInstance(SceneSdk.getContext()).reportJson(tag, object);
        } catch (JSONException e) {
            // A JSON build failure drops the event and is logged only when logging is enabled.
            if (Logger.isLogEnabled()) {
                Logger.d("SceneReport", "create report content failed.", e);
            }
        }
    }
}
