/*
 * Forwards analytics events to an external stats service, fetching its singleton from the context
 * on each call. One method sends a plain event id with fixed numeric arguments; the other sends a
 * JSON parameter object.
 */
package com.zalratec.motionstickerlib.util;

import android.content.Context;

import org.json.JSONObject;

public class StatsReporter {
    public static void reportEvent(Context context, String eventGroup, String eventId) {
        com.daldato.dxservice.core.StatsService.getInstance(context).reportEvent(eventGroup, 0, 1, 4, eventId);
    }

    public static void reportEventWithParams(Context context, String eventGroup, JSONObject params) {
        com.daldato.dxservice.core.StatsService.getInstance(context).reportEvent(eventGroup, 0, params);
    }
}
