/*
 * Builds flat JSON records for grid events and hands them to the ReportSdk singleton, using the
 * "directflow" channel when fromDirectFlow is set and "dailiang" otherwise. Each public method
 * passes a fixed key string to one of two builders: "show" goes through sendJsonReportWithIds and
 * every other key through sendJsonReport. Direct-flow records carry only key, adpkg, sid, ts and
 * entry2, while the others add logid, the id and entry. JSON build failures are caught and only
 * logged when logging is on.
 */
package com.dl.shell.grid.report;

import android.content.Context;

import com.baidu.mobula.reportsdk.ReportSdk;

import com.dl.shell.scenerydispatcher.utils.Logger;

import org.json.JSONException;
import org.json.JSONStringer;

public class GridStats {
    /**
     * Only show goes through sendJsonReportWithIds, so its id is sent as a one-element "ids" array
     * and the report call gets 1 as its third argument instead of 0.
     */
    public static void reportShow(Context context, String adpkg, int sid, String logId, long id, int entryPos, boolean fromDirectFlow){
        sendJsonReportWithIds(context, "show", adpkg, sid, logId, id, entryPos, fromDirectFlow);
    }

    /**
     * tctb, tct, tctp, tctc and thi share sendJsonReport and differ only in the key string.
     */
    public static void reportTctb(Context context, String adpkg, int sid, String logId, long id, int entryPos, boolean fromDirectFlow){
        sendJsonReport(context, "tctb", adpkg, sid, logId, id, entryPos, fromDirectFlow);
    }

    public static void reportTct(Context context, String adpkg, int sid, String logId, long id, int entryPos, boolean fromDirectFlow){
        sendJsonReport(context, "tct", adpkg, sid, logId, id, entryPos, fromDirectFlow);
    }

    public static void reportTctp(Context context, String adpkg, int sid, String logId, long id, int entryPos, boolean fromDirectFlow){
        sendJsonReport(context, "tctp", adpkg, sid, logId,  id, entryPos, fromDirectFlow);
    }

    public static void reportTctc(Context context, String adpkg, int sid, String logId, long id, int entryPos, boolean fromDirectFlow){
        sendJsonReport(context, "tctc", adpkg, sid, logId, id, entryPos, fromDirectFlow);
    }

    public static void reportThi(Context context, String adpkg, int sid, String logId, long id, int entryPos, boolean fromDirectFlow){
        sendJsonReport(context, "thi", adpkg, sid, logId, id, entryPos, fromDirectFlow);
    }

    /**
     * ts is the send time from System.currentTimeMillis, not the id argument; for fromDirectFlow
     * false and entryPos 3 the record reads key, ts, adpkg, sid, logid, id, then entry
     * "gridEntry3".
     */
    private static void sendJsonReport(Context context, String key, String adpkg, int sid, String logId, long id, int entryPos, boolean fromDirectFlow) {
        final ReportSdk mobulaReportSdkRef = ReportSdk.getInstance(context);
        try {
            JSONStringer jbuilder = new JSONStringer().object().key("key").value(key)
                    .key("ts").value(System.currentTimeMillis());
            jbuilder.key("adpkg").value(adpkg);
            jbuilder.key("sid").value(sid);
            if (fromDirectFlow) {
                // Direct-flow records use entry2 instead of entry and leave out logId and id
                // entirely, so whatever is passed for those two is ignored.
                jbuilder.key("entry2").value("gridEntry" + entryPos);
            } else {
                jbuilder.key("logid").value(logId);
                jbuilder.key("id").value(id);
                jbuilder.key("entry").value("gridEntry" + entryPos);
            }
            jbuilder.endObject();
            // The channel name is chosen by the same flag that picked entry2 versus entry above.
            mobulaReportSdkRef.report(fromDirectFlow ? "directflow" : "dailiang", jbuilder.toString(), 0);
            // The JSON string is built a second time only when logging is enabled.
            if (Logger.isLogEnabled()) {
                Logger.d("SDKGrid", "mobula report stype："+(fromDirectFlow ? "directflow" : "dailiang") + " json:" + jbuilder.toString());
            }
        } catch (JSONException e) {
            if (Logger.isLogEnabled())
                Logger.d("ToolStatsHelper", "create report content failed.", e);
        }
    }

    private static void sendJsonReportWithIds(Context context, String key, String adpkg, int sid, String logId, long id, int entryPos, boolean fromDirectFlow) {
        // The timestamp is taken before the SDK lookup but written as the last field, after the
        // entry fields.
        long timestamp = System.currentTimeMillis();
        final ReportSdk mobulaReportSdkRef = ReportSdk.getInstance(context);
        try {
            JSONStringer jbuilder = new JSONStringer().object().key("key").value(key).key("adpkg").value(adpkg);
            jbuilder.key("sid").value(sid);
            if (fromDirectFlow) {
                jbuilder.key("entry2").value("gridEntry" + entryPos);
            } else {
                jbuilder.key("logid").value(logId);
                // The single id is wrapped in an array; for example, id 42 is written as
                // "ids":[42].
                jbuilder.key("ids").array().value(id).endArray();
                jbuilder.key("entry").value("gridEntry" + entryPos);
            }
            jbuilder.key("ts").value(timestamp);
            jbuilder.endObject();
            mobulaReportSdkRef.report(fromDirectFlow ? "directflow" : "dailiang", jbuilder.toString(), 1);
            if (Logger.isLogEnabled()) {
                Logger.d("SDKGrid", "mobula report stype："+(fromDirectFlow ? "directflow" : "dailiang") + " json:" + jbuilder.toString());
            }
        } catch (JSONException e) {
            if (Logger.isLogEnabled())
                Logger.d("SDKGrid", "create report content failed.", e);
        }
    }

}
