/*
 * Wraps a single StatsService instance for the search feature's analytics. Most methods write a
 * debug line and add 1 to a named counter, usually under the "search" key. A few build a
 * JSONObject and send it either with reportValue or through report, which forwards to reportEvent.
 * The constructor sets the service mode and turns CoreConfig debug mode off, so these settings
 * take effect on the first getInstance call.
 */
package com.duapps.search.internal.report;

import android.content.Context;
import android.os.Build;

import com.daldato.dxservice.core.CoreConfig;
import com.daldato.dxservice.core.StatsService;
import com.duapps.ad.base.LogHelper;
import com.duapps.search.internal.core.UserProtectManager;
import com.duapps.search.internal.utils.NetworkUtils;
import com.duapps.search.internal.settings.SearchSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsReporter {

    /**
     * Created on the first getInstance call and never replaced.
     */
    private static StatsReporter instance;

    private StatsService statsService;

    private StatsReporter(Context context) {
        // Takes the application context so the long-lived singleton does not hold the caller's
        // context.
        this.statsService = StatsService.getInstance(context.getApplicationContext());
        statsService.setMode(0);
        // Runs in the constructor, so it happens once, when the first getInstance call builds the
        // singleton.
        CoreConfig.setDebugMode(false);
    }

    /**
     * Only the first caller's context builds the instance; later contexts are ignored. The lock is
     * SearchBoxStats.class, so any other code synchronizing on that class contends with this
     * call.
     */
    public static StatsReporter getInstance(Context context) {
        synchronized (SearchBoxStats.class) {
            if (instance == null) {
                instance = new StatsReporter(context);
            }
        }
        return instance;
    }

    public void report(final Context context, final String key, final JSONObject data) {
        report(context, key, data, false);
    }

    /**
     * data must be non-null when logging is enabled, because toString is called on it for the log
     * line.
     */
    public void report(final Context context, final String key, final JSONObject data, final boolean flush) {
        if (LogHelper.isLogEnabled()) {
            LogHelper.d("rept=", "key: " + key + ", json: " + data.toString());
        }
        statsService.reportEvent(key, 0, 1, 4, data);
    }

    public void reportSearchDisableStatus(Context context) {
        sendDisableStatus(context);
    }

    private void sendDisableStatus(Context context) {
        // Protected users send nothing at all.
        if (UserProtectManager.getInstance(context).isProtected()) {
            return;
        }

        boolean hw = false;
        boolean ver6 = false;
        boolean tar23 = false;

        // hw is true only when isHwRom holds and hasHwPermission returns false.
        if (NetworkUtils.isHwRom()) {
            hw = !NetworkUtils.hasHwPermission(context);
        }

        // ver6 is true on API 23 and above when overlay drawing is not allowed for the application
        // context.
        if (Build.VERSION.SDK_INT >= 23) {
            ver6 = !NetworkUtils.canDrawOverlays(context.getApplicationContext());
        }

        // tar23 needs exactly API 23, so it stays false on later versions even when the target-API
        // setting holds.
        if (Build.VERSION.SDK_INT == 23 && SearchSettings.isTargetApi23(context)) {
            tar23 = true;
        }

        // Example: an API 26 device where isHwRom does not hold and overlay drawing is not allowed
        // sends ver6 true, tar23 false and hw false under key "sh_drsk".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ver6", ver6);
            jsonObject.put("tar23", tar23);
            jsonObject.put("hw", hw);
            report(context, "sh_drsk", jsonObject);
        } catch (JSONException e) {
            // The failure is logged only when logging is enabled, and nothing is reported in that
            // case.
            if (LogHelper.isLogEnabled()) {
                LogHelper.e("rept=", " new json of report search disable status exception : " + e.toString());
            }
        }
    }

    public void reportSearchBarShow() {
        LogHelper.d("rept=", "search_bar_show，1");
        // The simple report methods below follow this pattern: a debug line, then +1 on a counter
        // under key "search".
        statsService.reportCount("search", "search_bar_show", 1);
    }

    public void reportSearchBarClick() {
        LogHelper.d("rept=", "search_bar_click，1");
        statsService.reportCount("search", "search_bar_click", 1);
    }

    public void reportSearchRecordsShow() {
        LogHelper.d("rept=", "search_records_show，1");
        statsService.reportCount("search", "search_records_show", 1);
    }

    public void reportSearchRecordsClick() {
        LogHelper.d("rept=", "search_records_click，1");
        statsService.reportCount("search", "search_records_click", 1);
    }

    public void reportSingleRecordDelete() {
        LogHelper.d("rept=", "single_record_delete，1");
        statsService.reportCount("search", "single_record_delete", 1);
    }

    public void reportAllRecordsDelete() {
        LogHelper.d("rept=", "all_records_delete，1");
        statsService.reportCount("search", "all_records_delete", 1);
    }

    public void reportSearchEngineUsed(String engine) {
        LogHelper.d("rept=", "search_engine_used：" + engine);
        // The engine string itself is the counter name under key "search_engine_used", so each
        // engine gets its own count.
        statsService.reportCount("search_engine_used", engine, 1);
    }

    public void reportMySearchItemCount(int count) {
        try {
            LogHelper.d("rept=", "mysearch_item_count ---> " + count);
            JSONObject data = new JSONObject();
            // Sent as the JSON text {"count":n} through reportValue rather than as a counter; a
            // JSONException is ignored and nothing is sent.
            data.put("count", count);
            statsService.reportValue("mysearch_item_count", 0, data.toString());
        } catch (JSONException e) {
        }
    }

    public void reportMySearchClick() {
        LogHelper.d("rept=", "mysearch_click，1");
        statsService.reportCount("search", "mysearch_click", 1);
    }

    public void reportNoNetFragmentShow() {
        LogHelper.d("rept=", "no_net_fragment_show，1");
        statsService.reportCount("search", "no_net_fragment_show", 1);
    }

    public void reportCheckNetButtonClick() {
        LogHelper.d("rept=", "check_net_button_click，1");
        statsService.reportCount("search", "check_net_button_click", 1);
    }


    public void reportSearchResult(String category, String code, long interval) {
        LogHelper.d("rept=", "search_result，category:" + category + "，code:" + code + "，interval:" + interval);
        try {
            JSONObject data = new JSONObject();
            // Produces, for example, {"category":"web","code":"200","interval":350}; a null
            // category or code leaves that key out, because JSONObject.put with a null value
            // removes the mapping.
            data.put("category", category).put("code", code).put("interval", interval);
            statsService.reportValue("search_result", 0, data.toString());
        } catch (JSONException e) {

        }
    }


    public void reportSearchBuzzShow(String from) {
        // The counter name embeds from, so from "home" counts as "search_buzz_show_home", and a
        // null from gives the suffix "null".
        LogHelper.d("rept=", "search_buzz_show_" + from + "：1");
        statsService.reportCount("search", "search_buzz_show_" + from, 1);
    }

    public void reportSearchBuzzClick(String from) {
        LogHelper.d("rept=", "search_buzz_click_" + from + "：1");
        statsService.reportCount("search", "search_buzz_click_" + from, 1);
    }

    public void reportSearchReloadShow() {
        LogHelper.d("rept=", "search_reload_show：1");
        statsService.reportCount("search", "search_reload_show", 1);
    }

    public void reportSearchReloadClick() {
        LogHelper.d("rept=", "search_reload_click：1");
        statsService.reportCount("search", "search_reload_click", 1);
    }

    public void reportSearchAdLoad() {
        LogHelper.d("rept=", "search_ad_load：1");
        statsService.reportCount("search", "search_ad_load", 1);
    }

    public void reportSearchAdShow() {
        LogHelper.d("rept=", "search_ad_show：1");
        statsService.reportCount("search", "search_ad_show", 1);
    }

    public void reportSearchAdClick() {
        LogHelper.d("rept=", "search_ad_click：1");
        statsService.reportCount("search", "search_ad_click", 1);
    }

    public void reportBuzzResultCardClick(String from) {
        LogHelper.d("rept=", "search_buzz_result_card_click_" + from + "：1");
        // Uses the same per-source naming as the buzz show and click counters.
        statsService.reportCount("search", "search_buzz_result_card_click_" + from, 1);
    }

    public void reportIconResultCardClick(String from) {
        LogHelper.d("rept=", "search_icon_result_card_click_" + from + "：1");
        statsService.reportCount("search", "search_icon_result_card_click_" + from, 1);
    }

    // Reports the buzz request status code, elapsed time and channel.
    public void reportBuzzRequest(int code, long duration, String channel) {
        reportBuzzRequestResult(code, duration, channel);
    }

    public void reportBuzzRequestResult(int code, long duration, String channel) {
        try {
            JSONObject data = new JSONObject();
            // The JSON field names differ from the parameters: duration is sent as "time".
            data.put("code", code);
            data.put("time", duration);
            data.put("channel", channel);
            LogHelper.d("rept=", "search_buzz_request_result : " + data.toString());
            // Sent as a JSON string value rather than a counter; a JSONException skips the report
            // without logging.
            statsService.reportValue("search_buzz_request_result", 0, data.toString());
        } catch (JSONException e) {
        }

    }

    public void reportHotwordsRefreshClick() {
        LogHelper.d("rept=", "search_hotwords_refresh_click：1");
        statsService.reportCount("search", "search_hotwords_refresh_click", 1);
    }
}
