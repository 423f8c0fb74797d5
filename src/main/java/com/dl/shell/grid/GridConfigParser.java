/*
 * Turns a JSON configuration body into stored preferences. It first reads the global pull interval
 * and protect time. It then reads one grid object or an array of them, taking the grid count, the
 * show type and the per-package show limits. parseConfig reads the global block and passes each
 * grid object to parseGrid, which writes everything through GridPrefs keyed by that grid's sid. A
 * missing required key raises JSONException to the caller, and anything written before the failure
 * stays stored.
 */
package com.dl.shell.grid;

import android.content.Context;

import com.dl.shell.scenerydispatcher.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网格性解析类
 */
public class GridConfigParser {

    public static void parseConfig(Context context, String body) throws JSONException {
        JSONObject jsonObject = new JSONObject(body);

        // getJSONObject throws JSONException when globalconfig is absent or not an object, so such
        // a body stops here before any grid is parsed.
        JSONObject globalJson = jsonObject.getJSONObject("globalconfig");
        // 默认值 6
        if (globalJson != null) {
            int protectTime = globalJson.optInt("protect_time", 6);
            int proidHours = globalJson.optInt("proid_hours", 6);
            if (Logger.isLogEnabled()) {
                Logger.d("SDKGrid", "proidhours:" + proidHours + " protecttime:" + protectTime);
            }
            GridPrefs.setPullIntervalHours(context, proidHours);
            GridPrefs.setProtectTime(context, protectTime);
        }

        // 兼容 一个或者多个grid
        JSONArray grids = jsonObject.optJSONArray("grid");
        // An array of two grid objects calls parseGrid twice. A single object under grid makes
        // optJSONArray return null and takes the else branch. An empty array also falls to the
        // else branch, where getJSONObject throws because the value is not an object.
        if (grids != null && grids.length() > 0) {
            for (int i = 0; i < grids.length(); i++) {
                parseGrid(context, grids.getJSONObject(i));
            }
        } else {
            parseGrid(context, jsonObject.getJSONObject("grid"));
        }
    }

    private static void parseGrid(Context context, JSONObject json) throws JSONException {
        if (json != null) {
            int sid = json.getInt("sid");
            int gridcount = json.optInt("grid_count", -1);
            int showtype = json.optInt("show_type", 1);
            // Show type is one global value rather than a per-sid one, so with several grids the
            // last grid parsed wins.
            GridPrefs.setShowType(context, showtype);
            if (Logger.isLogEnabled()) {
                Logger.d("SDKGrid", " sid:" + sid + " gridcount:" + gridcount + " showtype:" + showtype);
            }
            GridPrefs.setDataPipeCount(context, sid, gridcount);

            // getJSONArray throws JSONException when pkgdatas is absent, aborting this grid and
            // any later ones in the array.
            JSONArray pkgdatas = json.getJSONArray("pkgdatas");
            if (pkgdatas != null) {
                int length = pkgdatas.length();
                for (int i = 0; i < length; i++) {
                    JSONObject pkgdata = pkgdatas.getJSONObject(i);
                    if (pkgdata != null) {
                        boolean isLauncher = pkgdata.optBoolean("launcher", false);
                        int showtimes = pkgdata.optInt("show_times", 3);
                        String pkg = pkgdata.optString("pkg", "");
                        GridPrefs.setShowCount(context, sid, pkg, showtimes);
                        // Each parse restarts the round for every listed package by zeroing its
                        // already-shown count, so a config refresh lets a package be shown again
                        // up to show_times.
                        GridPrefs.setAlreadyShowCount(context, sid, pkg, 0);
                        GridPrefs.setLauncher(context, sid, pkg, isLauncher);
                        if (Logger.isLogEnabled()) {
                            Logger.d("SDKGrid", "sid = " + sid + " pkg =" + pkg
                                    + " showtimes:" + showtimes + " launcher:" + isLauncher);
                        }
                    }
                }
            }
        }
    }
}
