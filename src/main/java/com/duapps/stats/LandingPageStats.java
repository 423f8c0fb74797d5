/*
 * Sends usage events for the landing page to StatsManager, each tagged with the key of the scene
 * that opened it. Show, bottom-button and back-button clicks each count one event under their own
 * name. Stay time and reset clicks are sent as JSON objects instead. Each method also logs when
 * logging was enabled at class load.
 */
package com.duapps.stats;

import android.content.Context;

import com.duapps.scene.SceneType;
import com.duapps.utils.StatsManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.duapps.utils.Logger;

/**
 * 落地页SDK使用相关数据统计
 */
public class LandingPageStats {
    /**
     * Read once when the class loads, so turning logging on later does not enable these logs.
     */
    public static final boolean DEBUG = Logger.isLogEnabled();
    private static final String LANDING_PAGE_LOGTAG = "LandingPage_Stats";

    /**
     * 展示统计
     *
     * @param sceneType 入口类型
     */
    public static void reportShow(Context context, SceneType sceneType) {
        // Each event is counted once under the scene key. sceneType must not be null, or the call
        // throws before anything is reported.
        StatsManager.getInstance(context).reportEvent("ds_show", sceneType.key, 1);
        if (DEBUG) {
            Logger.i(LANDING_PAGE_LOGTAG, "landingpage show=" + sceneType.key);
        }
    }

    /**
     * 底部按钮点击统计
     *
     * @param sceneType 入口类型
     */
    public static void reportBottomClick(Context context, SceneType sceneType) {
        // Counts one bottom-button click under the scene key; a null sceneType throws before
        // reporting.
        StatsManager.getInstance(context).reportEvent("ds_bottom_click", sceneType.key, 1);
        if (DEBUG) {
            Logger.i(LANDING_PAGE_LOGTAG, "landingpage btn click=" + sceneType.key);
        }
    }

    /**
     * 返回按钮点击统计
     *
     * @param sceneType 入口类型
     */
    public static void reportBackClick(Context context, SceneType sceneType) {
        // Counts one back click under the scene key, the same way as the show and bottom-click
        // events.
        StatsManager.getInstance(context).reportEvent("ds_back_click", sceneType.key, 1);
        if (DEBUG) {
            Logger.i(LANDING_PAGE_LOGTAG, "landingpage back click=" + sceneType.key);
        }
    }

    /**
     * 页面停留时间
     */
    public static void reportStayTime(Context context, SceneType sceneType, long liveTime) {
        // Stay time is sent as a JSON object with "type" and "live_time" rather than as a count;
        // the unit of liveTime is whatever the caller passes.
        try {
            JSONObject liveTimeObj = new JSONObject();
            liveTimeObj.put("type", sceneType.key);
            liveTimeObj.put("live_time", liveTime);
            StatsManager.getInstance(context).reportJson("ds_s_l_mainkey", liveTimeObj);
            if (DEBUG) {
                Logger.i(LANDING_PAGE_LOGTAG, "landingpage sceneType=" + sceneType.key + "  页面停留时间=" + liveTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a reset click as a JSON object whose field name is the event name and whose value is
     * the scene key, sent under "reset_key".
     */
    public static void reportResetClick(Context context, SceneType sceneType) {
        try {
            JSONObject resetObj = new JSONObject();
            resetObj.put("ds_pic_reset_click", sceneType.key);
            StatsManager.getInstance(context).reportJson("reset_key", resetObj);
            if (DEBUG) {
                Logger.i(LANDING_PAGE_LOGTAG, "landingpage reset click=" + sceneType.key);
            }
        } catch (JSONException e) {
            // A JSON failure only prints a stack trace, so the event is dropped without notice.
            e.printStackTrace();
        }
    }
}
