package com.duapps.ad.stats;

import android.content.Context;

import com.duapps.ad.base.HttpHelper;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.AdData;

import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Reports what the user did with an ad: to the stats service, and to the ad's own trackers.
 */
public class AdStatsReporter {

    private static final String TAG = AdStatsReporter.class.getSimpleName();
    private static final Executor sTrackerExecutor = Executors.newSingleThreadExecutor();

    public static void reportChannelEvent(Context context, int sid, String channel, long id) {
        StatsReportHelper.report(context, "ad_channel", "sid", sid, "channel", channel, "id", id);
    }

    public static void reportClick(Context context, int sid, long id) {
        StatsReportHelper.report(context, "ad_click", "sid", sid, "id", id);
    }

    public static void reportImpression(Context context, AdStatsData data) {
        StatsReportHelper.report(context, "ad_impression", "sid", data.sid, "id", data.id, "pkg", data.pkgName);
    }

    public static void reportShow(Context context, int sid) {
        StatsReportHelper.report(context, "ad_show", "sid", sid);
    }

    public static void reportShow(Context context, int sid, String channel, long id) {
        StatsReportHelper.report(context, "ad_show", "sid", sid, "channel", channel, "id", id);
    }

    public static void reportThirdPartyClick(AdData data) {
        callTrackers(data.clickTrackUrls);
    }

    /**
     * Calls the ad's impression trackers, once per ad however often it is shown.
     */
    public static void reportThirdPartyImpression(AdData data) {
        synchronized (data) {
            if (data.impressionReported) {
                return;
            }
            data.impressionReported = true;
        }
        callTrackers(data.impressionTrackUrls);
    }

    private static void callTrackers(final String[] urls) {
        if (urls == null) {
            return;
        }
        sTrackerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    try {
                        HttpHelper.requestGet(new URL(url), null, false);
                    } catch (Exception e) {
                        LogHelper.d(TAG, "tracker " + url + " failed", e);
                    }
                }
            }
        });
    }
}
