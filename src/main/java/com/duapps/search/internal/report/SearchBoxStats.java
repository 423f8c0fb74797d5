/*
 * Sends two count events to StatsService, one when the search box is shown and one when it is
 * clicked, each under key "k_srh" with an increment of 1 and logged before it is sent.
 */
package com.duapps.search.internal.report;

import android.content.Context;

import com.daldato.dxservice.core.StatsService;
import com.duapps.ad.base.LogHelper;

public class SearchBoxStats {

    public static void reportSearchBoxShow(Context context) {
        sendStat(context, "k_srh", "sfshow");
    }

    public static void reportSearchBoxClick(Context context) {
        sendStat(context, "k_srh", "sfclick");
    }

    private static void sendStat(Context context, String key, String value) {
        LogHelper.d("StatsReportHelper", "key: " + key + ", value: " + value);
        StatsService.getInstance(context).reportCount(key, value, 1);
    }
}
