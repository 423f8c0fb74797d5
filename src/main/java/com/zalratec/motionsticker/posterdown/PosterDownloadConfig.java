/*
 * Stores the poster and sticker download settings and progress in one private SharedPreferences
 * file. applyRemoteConfig copies four values from a pushed JSON string into the file, and the
 * getters fall back to the same class defaults when a key was never written. The other static
 * methods read and write the last notification time, a finished flag for each download type, and
 * comma-separated sequence strings that the notifier builds. Every method shares the one static
 * prefs handle, so nothing here needs to be called in a set order.
 */
package com.zalratec.motionsticker.posterdown;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalratec.motionsticker.PopCollageApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class PosterDownloadConfig {
    /**
     * Created when the class first loads, so PopCollageApplication.getInstance() must already
     * return the application by then.
     */
    private static SharedPreferences prefs = PopCollageApplication.getInstance()
            .getSharedPreferences("poster_dl_config", Context.MODE_PRIVATE);

    /**
     * These defaults serve twice: when the pushed JSON lacks a key and when the key was never
     * stored. The interval is in hours, so 24 means one reminder a day at most.
     */
    private static boolean defaultAdNoOrgSwitch = true;
    private static boolean defaultAdOrgSwitch = true;
    private static boolean defaultNotifySwitch = false;
    private static int defaultNotifyInterTime = 24;

    public static void applyRemoteConfig(String config){
        // Null or empty input changes nothing and keeps the stored values.
        if (TextUtils.isEmpty(config)){
            return;
        }
        // If the JSON is malformed, the constructor throws before any put, so the editor is never
        // applied and the old values stay. A key missing from valid JSON is reset to its default,
        // not kept.
        SharedPreferences.Editor editor = prefs.edit();
        try {
            JSONObject jsonObject = new JSONObject(config);
            // All four values go into one editor and one apply, so they are written together.
            editor.putBoolean("notify_switch", jsonObject.optBoolean("notify_switch", defaultNotifySwitch)).
                    putInt("notify_inter_time", jsonObject.optInt("notify_inter_time", defaultNotifyInterTime)).
                    putBoolean("ad_no_org_switch", jsonObject.optBoolean("ad_no_org_switch", defaultAdNoOrgSwitch)).
                    putBoolean("ad_org_switch", jsonObject.optBoolean("ad_org_switch", defaultAdOrgSwitch)).apply();
        }
        catch (JSONException e) {
        }
    }

    public static boolean getAdSwitch(boolean isOrganic){
        // Organic users read ad_org_switch and all others read ad_no_org_switch, and each has its
        // own default.
        if (isOrganic){
            return prefs.getBoolean("ad_org_switch", defaultAdOrgSwitch);
        }
        return prefs.getBoolean("ad_no_org_switch", defaultAdNoOrgSwitch);
    }

    public static boolean isNotifySwitchOn(){
        return prefs.getBoolean("notify_switch", defaultNotifySwitch);
    }

    /**
     * Hours between two download notifications.
     */
    public static int getNotifyInterTime(){
        return prefs.getInt("notify_inter_time", defaultNotifyInterTime);
    }

    public static long getNotifyLastTime(){
        // A value of 0 means no reminder has been shown yet, so the first interval check compares
        // against the epoch and passes.
        return prefs.getLong("notify_last_time", 0L);
    }

    public static void setNotifyLastTime(long time){
        prefs.edit().putLong("notify_last_time", time).apply();
    }

    public static void markPosterFinished(int type){
        // Each type gets its own key, for example type 3 becomes "poster_finish_3". Nothing in
        // this class clears it.
        prefs.edit().putBoolean("poster_finish_"+type, true).apply();
    }

    public static boolean isPosterFinished(int type){
        return prefs.getBoolean("poster_finish_"+type, false);
    }

    /**
     * The string is stored as given. The notifier builds it by appending "type,", which gives for
     * example "1,3,".
     */
    public static void setPosterFinishSeq(String posterFinishSeq) {
        prefs.edit().putString("poster_finish_seq", posterFinishSeq).apply();
    }

    public static String getPosterFinishSeq(){
        return prefs.getString("poster_finish_seq", "");
    }

    public static void setStickerFinishSeq(String posterFinishSeq) {
        prefs.edit().putString("sticker_finish_seq", posterFinishSeq).apply();
    }

    public static String getStickerFinishSeq(){
        return prefs.getString("sticker_finish_seq", "");
    }

    public static String getPosterDlNewTagSeq() {
        return prefs.getString("poster_dl_new_tag_seq", "");
    }

    public static void setPosterDlNewTagSeq(String posterFinishNewTagSeq) {
        prefs.edit().putString("poster_dl_new_tag_seq", posterFinishNewTagSeq).apply();
    }

    public static String getStickerDlNewTagSeq() {
        return prefs.getString("sticker_dl_new_tag_seq", "");
    }

    public static void setStickerDlNewTagSeq(String posterFinishNewTagSeq) {
        prefs.edit().putString("sticker_dl_new_tag_seq", posterFinishNewTagSeq).apply();
    }

    public static boolean isGridStickerNewTag(){
        // Defaults to false. The notifier sets it to true whenever a sticker type (0, 2 or 4)
        // finishes.
        return prefs.getBoolean("grid_sticker_new_tag", false);
    }

    public static void setGridStickerNewTag(boolean hasNewTag){
        prefs.edit().putBoolean("grid_sticker_new_tag", hasNewTag).apply();
    }
}
