/*
 * Keeps the app's persistent settings, counters and timestamps as static accessors over one
 * SharedPreferences file named global_config, which is opened once when the class loads. Every
 * setter here commits with apply(), so the disk write is asynchronous while later reads see the
 * new value at once. Several groups share one pattern: a last-show timestamp, a per-day counter
 * that resets itself when the passed time falls on another day, and a lifetime total.
 * updateVersionIfChanged records install and upgrade versions and times against the SW_VER
 * constant, and isFirstInstall reads what it wrote, so it must run first.
 */
package com.zalratec.motionsticker.utils;

import android.content.SharedPreferences;

import com.zalratec.motionsticker.PopCollageApplication;

import java.util.Calendar;

public class AppPrefs {
    private static final String KEY_STAG = "stag";

	private static final String PREFS_NAME = "global_config";
    /**
     * Initialized during class loading, so the application singleton must already exist when any
     * AppPrefs member is first touched; mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences prefs = PopCollageApplication.getInstance().getSharedPreferences(PREFS_NAME, 0);

	private static final String KEY_INSTALL_TIME = "key_install_time";
	private static final String KEY_OLD_PKG_VER = "key_old_pkg_ver";
	private static final String KEY_CUR_PKG_VER = "key_cur_pkg_ver";
	private static final String KEY_UPDATE_TIME = "key_update_time";
	private static final String KEY_IS_ORGANIC_USER = "key_is_organic_user";
	private static final String KEY_DEEP_LINK_TIME = "key_deep_link_time";
	private static final String KEY_DEEP_LINK_STRING = "key_deep_link_string";
	private static final String KEY_REPORT_DEEP_LINK_COUNT = "key_report_deep_link_count";
	private static final String KEY_REFERRER = "key_referrer";
	private static final String CAMERA_BUTTON_RIPPLE_COUNT = "camera_btn_ripple_count";
	private static final String CAMERA_IS_BUTTON_CLICKED = "camera_btn_clicked";

	private static final String KEY_BL_LAST_ST_RENORT_TIME = "bl_last_st_report_time";

    private static final String KEY_BL_CLASSIFICATE_ACTIVE_TIME = "bl_classificate_active_time";

    public static void setReferrer(String value) {
        prefs.edit().putString(KEY_REFERRER, value).apply();
    }

    public static String getReferrer() {
        return prefs.getString(KEY_REFERRER, null);
    }

	public static int getExShowCount(){
		return prefs.getInt(PREF_EXCHANGE_SHOW_COUNT, 0);
	}
	public static void setExShowCount(int value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREF_EXCHANGE_SHOW_COUNT, value);
		editor.apply();
	}

	/**
	 * Reads 0 until setExBeginNow has stored a wall-clock time.
	 */
	public static long getExBegin(){
		return prefs.getLong(PREF_EXCHANGE_BEGIN, 0);
	}
	public static void setExBeginNow(){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PREF_EXCHANGE_BEGIN, System.currentTimeMillis());
		editor.apply();
	}

	/**
	 * Reads 0 until setEnShowTimeNow has stored a wall-clock time.
	 */
	public static long getEnShowTime(){
		return prefs.getLong(PREF_ENSURE_SHOW_TIME, 0);
	}
	public static void setEnShowTimeNow(){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PREF_ENSURE_SHOW_TIME, System.currentTimeMillis());
		editor.apply();
	}

	public static int getRcShowCount(){
		return prefs.getInt(PREF_REMOVECODE_SHOW_COUNT, 0);
	}
	public static void setRcShowCount(int value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREF_REMOVECODE_SHOW_COUNT, value);
		editor.apply();
	}
	public static boolean isRcHasClick(){
		return prefs.getBoolean(PREF_REMOVECODE_HAS_CLICK, false);
	}
	public static void setRcHasClick(boolean value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_REMOVECODE_HAS_CLICK, value);
		editor.apply();
	}

    private static final String PREF_LS_NOTI_LAST_SHOW_TIME = "ls_noti_last_show_time";
	private static final String PREF_LS_NOTI_TODAY_SHOW_NUM = "ls_notify_today_show_num";
    private static final String PREF_LS_NOTI_TOTAL_SHOW_NUM = "ls_notify_total_show_num";
    public static void setLsNotiLastShowTime(long value){
        prefs.edit().putLong(PREF_LS_NOTI_LAST_SHOW_TIME, value).apply();
    }
    public static long getLsNotiLastShowTime(){
        return prefs.getLong(PREF_LS_NOTI_LAST_SHOW_TIME, 0);
    }
    /**
     * Reads through getLsNotiTodayShowNum, so on a new day the stored count is first reset and
     * then written as 1. This does not move the last-show time; setLsNotiLastShowTime must also be
     * called, or the next day check still compares against the old time.
     */
    public static void incrementLsNotiTodayShowNum(long time){
        int todayShowNum = getLsNotiTodayShowNum(time);
        prefs.edit().putInt(PREF_LS_NOTI_TODAY_SHOW_NUM, todayShowNum + 1).apply();
    }
    /**
     * Reading has a side effect: when time is not on the same day as the stored last-show time
     * (per AppListUtils.isSameDay), the stored count is reset to 0 and 0 is returned. The count
     * survives only while callers keep the last-show time current.
     */
    public static int getLsNotiTodayShowNum(long time){
        int todayShowNum = 0;
        if(AppListUtils.isSameDay(time, getLsNotiLastShowTime())) {
            todayShowNum = prefs.getInt(PREF_LS_NOTI_TODAY_SHOW_NUM, 0);
        } else {
            prefs.edit().putInt(PREF_LS_NOTI_TODAY_SHOW_NUM, 0).apply();
        }
        return todayShowNum;
    }
    /**
     * Read-then-write, so an absent total becomes 1.
     */
    public static void incrementLsNotiTotalShowNum(){
        int num = getLsNotiTotalShowNum();
        prefs.edit().putInt(PREF_LS_NOTI_TOTAL_SHOW_NUM, num + 1).apply();
    }
    public static int getLsNotiTotalShowNum(){
        return prefs.getInt(PREF_LS_NOTI_TOTAL_SHOW_NUM, 0);
    }


    private static final String KEY_LS_EXIT_LAST_SHOW_TIME = "ls_exit_last_show_time";
    private static final String KEY_LS_EXIT_TODAY_SHOW_NUM = "ls_exit_today_show_num";
    private static final String PREF_LS_EXIT_TOTAL_NUM = "ls_exit_total_num";
    public static void setLsExitLastShowTime(long value){
    	prefs.edit().putLong(KEY_LS_EXIT_LAST_SHOW_TIME, value).apply();
    }
    public static long getLsExitLastShowTime(){
    	return prefs.getLong(KEY_LS_EXIT_LAST_SHOW_TIME, 0);
    }
    /**
     * Same day-reset pattern as the notification counter, applied to the exit keys;
     * setLsExitLastShowTime must be kept current for the count to survive within a day.
     */
    public static void incrementLsExitTodayShowNum(long time){
    	int todayShowNum = getLsExitTodayShowNum(time);
    	prefs.edit().putInt(KEY_LS_EXIT_TODAY_SHOW_NUM, todayShowNum + 1).apply();
    }
    /**
     * Resets the stored exit count to 0 as a side effect when time and the stored last-show time
     * fall on different days.
     */
    public static int getLsExitTodayShowNum(long time){
    	int todayShowNum = 0;
    	if(AppListUtils.isSameDay(time, getLsExitLastShowTime())) {
    		todayShowNum = prefs.getInt(KEY_LS_EXIT_TODAY_SHOW_NUM, 0);
    	} else {
    		prefs.edit().putInt(KEY_LS_EXIT_TODAY_SHOW_NUM, 0).apply();
    	}
    	return todayShowNum;
    }
    public static void incrementLsExitTotalNum(){
    	int num = getLsExitTotalNum();
    	prefs.edit().putInt(PREF_LS_EXIT_TOTAL_NUM, num + 1).apply();
    }
    public static int getLsExitTotalNum(){
    	return prefs.getInt(PREF_LS_EXIT_TOTAL_NUM, 0);
    }
    private static final String KEY_MAIN_REC_ORDER = "main_rec_order";
    public static void setMainRecOrder(int value){
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt(KEY_MAIN_REC_ORDER, value);
    	editor.apply();
    }

    private static final String PREF_MODE_KEY = "mode_key";
    private static final int MODE_THREE = 3;
    private static final int MODE_FIVE = 5;

    private static final String KEY_LS_TABLE_LAST_SHOW_TIME = "ls_table_last_show_time";
    private static final String KEY_LS_TABLE_TODAY_SHOW_NUM = "ls_table_today_show_num";
    private static final String PREF_LS_TABLE_TOTAL_NUM = "ls_table_total_num";
    public static void setLsTableLastShowTime(long value){
    	prefs.edit().putLong(KEY_LS_TABLE_LAST_SHOW_TIME, value).apply();
    }
    public static long getLsTableLastShowTime(){
    	return prefs.getLong(KEY_LS_TABLE_LAST_SHOW_TIME, 0);
    }
    /**
     * Same day-reset pattern, applied to the table keys; setLsTableLastShowTime must be kept
     * current for the count to survive within a day.
     */
    public static void incrementLsTableTodayShowNum(long time){
    	int todayShowNum = getLsTableTodayShowNum(time);
    	prefs.edit().putInt(KEY_LS_TABLE_TODAY_SHOW_NUM, todayShowNum + 1).apply();
    }
    /**
     * Resets the stored table count to 0 as a side effect when time and the stored last-show time
     * fall on different days.
     */
    public static int getLsTableTodayShowNum(long time){
    	int todayShowNum = 0;
    	if(AppListUtils.isSameDay(time, getLsTableLastShowTime())) {
    		todayShowNum = prefs.getInt(KEY_LS_TABLE_TODAY_SHOW_NUM, 0);
    	} else {
    		prefs.edit().putInt(KEY_LS_TABLE_TODAY_SHOW_NUM, 0).apply();
    	}
    	return todayShowNum;
    }
    public static void incrementLsTableTotalNum(){
    	int num = getLsTableTotalNum();
    	prefs.edit().putInt(PREF_LS_TABLE_TOTAL_NUM, num + 1).apply();
    }
    public static int getLsTableTotalNum(){
    	return prefs.getInt(PREF_LS_TABLE_TOTAL_NUM, 0);
    }

    public static void setModeThree(){
    	prefs.edit().putInt(PREF_MODE_KEY, MODE_THREE).apply();
    }
    public static void setModeFive(){
    	prefs.edit().putInt(PREF_MODE_KEY, MODE_FIVE).apply();
    }
    public static void resetMode(){
    	prefs.edit().putInt(PREF_MODE_KEY, 0).apply();
    }
    /**
     * Returns 3 after setModeThree, 5 after setModeFive, and 0 when never set or after resetMode.
     */
    public static int getMode(){
    	return prefs.getInt(PREF_MODE_KEY, 0);
    }


	private static final String PREF_ALARM_NOTIFY_SHOW_NUM = "alarm_notify_show_num";
	private static final String PREF_ALARM_NOTIFY_LAST_SHOW_TIME = "alarm_notify_lastshow_time";

    private static final String KEY_RECENT_DECORATION_LIST = "RECENT_DECORATION_LIST";
	private static final String KEY_DECORATION_RECOMMAND_DATA="DECORATION_RECOMMAND_DATA";
	private static final String KEY_DECORATION_NEW="DECORATION_NEW";
	private static final String KEY_DECORATION_STORE_TAB_CLICKED="DECORATION_STORE_TAB_CLICKED";
	private static final String KEY_DECORATION_LAST_FETCH_TIME="DECORATION_LAST_FETCH_TIME";
    private static final String KEY_STICKER_STORE_DATA="STICKER_STORE_CACHE";
	private static final String PREF_EXCHANGE_SHOW_COUNT = "ex_show_count";
	private static final String PREF_EXCHANGE_BEGIN = "ex_begin";
	private static final String PREF_ENSURE_SHOW_TIME = "en_show_time";
	private static final String PREF_REMOVECODE_SHOW_COUNT = "rc_show_count";
	private static final String PREF_REMOVECODE_HAS_CLICK = "rc_has_click";

	private static final String PREF_KEY_DEBLURRING_PIC_COUNT = "deblurring_pic_count";
	private static final String PREF_KEY_DEBLURRING_PIC_SHOW_NUM = "deblurring_pic_show_num";
	private static final String PREF_KEY_DEBLURRING_PIC_REPEAT = "deblurring_pic_repeat";
	private static final String PREF_KEY_BLURRED_PIC_SHOW_TIMES = "blurred_show_times";

	private static final String PREF_BLURRED_PIC_DOWNLOAD_INDEX = "blurred_pic_download_index";
	private static final String PREF_BLURRED_PIC_DOWNLOAD_FAILED = "blurred_pic_download_faild";

    public static long getInstallTime() {
        return prefs.getLong(KEY_INSTALL_TIME, 0L);
    }

    /**
     * Build number compared against the stored version; raising it makes the next
     * updateVersionIfChanged record an upgrade and return true.
     */
    private static final int SW_VER = 133;

    /**
     * @return changed
     */
    public static boolean updateVersionIfChanged() {
        boolean changed = false;
        // -1 marks that no version is stored yet, as on the first run after install or after the
        // app data is cleared.
        int version = prefs.getInt(KEY_CUR_PKG_VER, -1);
        // First run: records SW_VER and the install time but leaves changed false, so a fresh
        // install is not reported as an upgrade.
        if (version == -1) {
            onFirstInstall();
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_CUR_PKG_VER, SW_VER);
            editor.putLong(KEY_INSTALL_TIME, System.currentTimeMillis());
            editor.apply();
        } else {
            // Example: a stored 132 with SW_VER 133 stores old=132, cur=133 and the update time,
            // and returns true; equal versions write nothing and return false.
            if (SW_VER != version) {
                onVersionUpgrade(version);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(KEY_CUR_PKG_VER, SW_VER);
                editor.putInt(KEY_OLD_PKG_VER, version);
                editor.putLong(KEY_UPDATE_TIME, System.currentTimeMillis());
                editor.apply();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * must be called after first call updateVersionIfChanged
     */
    public static boolean isFirstInstall() {
        // KEY_OLD_PKG_VER is written only on an upgrade, so this stays true on every launch of the
        // first installed build and turns false after the first recorded version change.
        return prefs.getInt(KEY_OLD_PKG_VER, -1) == -1;
    }

    private static void onFirstInstall() {
    }

    private static void onVersionUpgrade(final int oldVer) {
    }

    public static String getStag() {
    	return prefs.getString(KEY_STAG, null);
    }

    public static void setStag(String value) {
    	prefs.edit().putString(KEY_STAG, value).apply();
    }

    public static long getBlLastStReportTime() {
    	return prefs.getLong(KEY_BL_LAST_ST_RENORT_TIME, 0);
    }

    public static void setBlLastStReportTime(long value) {
    	prefs.edit()
    		 .putLong(KEY_BL_LAST_ST_RENORT_TIME, value)
    		 .apply();
    }

    /**
     * Six hours in milliseconds: 6 * 3600 * 1000 = 21,600,000.
     */
    private static final long REPORT_NEED_DELAY = 6 * 3600 * 1000L;

    /**
     * Checks and marks in one step: when due, it stores now, so the next call inside the window
     * returns false. The timestamp is kept per sid under the prefix plus the number, e.g. sid 7
     * uses bl_classificate_active_time7.
     */
    public static boolean isClassificateActiveDue(int sid){
        final String keyClassificateActiveTime = KEY_BL_CLASSIFICATE_ACTIVE_TIME + sid;
        boolean isNeed = false;
        final long now = System.currentTimeMillis();
        long lastReportTime = prefs.getLong(keyClassificateActiveTime, -1);
        // Due when nothing is stored, when more than six hours have passed, or when the local
        // midnights differ by at least a day. Example: last at 23:00 and now 01:00 the next day
        // gives only 2 h elapsed, but the midnights are 24 h apart, so it is due.
        if (lastReportTime < 0
                || now - lastReportTime > REPORT_NEED_DELAY
                || getDayStartMillis(now) - getDayStartMillis(lastReportTime)
                        >= 24 * 3600 * 1000L) {
            prefs.edit()
                    .putLong(keyClassificateActiveTime, now)
                    .apply();
            isNeed = true;
        }
        return isNeed;
    }

    /**
     * Truncates to midnight in the default time zone, using the default Calendar for that zone and
     * locale.
     */
    private static long getDayStartMillis(long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

	public static int getReportDeepLinkCount() {
		return prefs.getInt(KEY_REPORT_DEEP_LINK_COUNT, 0);
	}

	public static void setDeepLinkString(String url) {
		prefs.edit().putString(KEY_DEEP_LINK_STRING, url).apply();
	}

	public static String getDeepLinkString() {
		return prefs.getString(KEY_DEEP_LINK_STRING, "");
	}

	public static void setDeepLinkTimeNow() {
		prefs.edit().putLong(KEY_DEEP_LINK_TIME, System.currentTimeMillis()).apply();
	}

	public static long getDeepLinkTime() {
		return prefs.getLong(KEY_DEEP_LINK_TIME , 0);
	}

	//如果当前用户是非自然用户则标记，意味着以后都是非自然用户，会持久化。
	public static void markNotOrganicUser() {
		prefs.edit().putBoolean(KEY_IS_ORGANIC_USER , false).apply();
	}

	public static boolean isOrganicUser() {
		// Defaults to true; the only writer shown is markNotOrganicUser, and it writes only false.
		return prefs.getBoolean(KEY_IS_ORGANIC_USER , true);
	}


	private static final String KEY_HAS_JUDGED = "has_jud";
	public static void markJudged() {
		prefs.edit().putBoolean(KEY_HAS_JUDGED, true).apply();
	}

	public static void setReportDeepLinkCount(int count) {
		prefs.edit().putInt(KEY_REPORT_DEEP_LINK_COUNT,count).apply();
	}

	/**
	 * Despite taking no value, this increments: it reads the stored count, 0 if absent, and writes
	 * count + 1.
	 */
	public static void setAlarmNotifyShowNum(){
		prefs.edit().putInt(PREF_ALARM_NOTIFY_SHOW_NUM, prefs.getInt(PREF_ALARM_NOTIFY_SHOW_NUM, 0)+1).apply();
	}

    public static int getAlarmNotifyShowNum(){
            return prefs.getInt(PREF_ALARM_NOTIFY_SHOW_NUM, 0);
    }

    public static void setAlarmNotifyLastShowTime(long value){
        prefs.edit().putLong(PREF_ALARM_NOTIFY_LAST_SHOW_TIME, value).apply();
    }

    public static long getAlarmNotifyLastShowTime(){
            return prefs.getLong(PREF_ALARM_NOTIFY_LAST_SHOW_TIME, 0);
    }

    public static void setRecentDecorationList(String data) {
        prefs.edit().putString(KEY_RECENT_DECORATION_LIST, data).apply();
    }

    public static String getRecentDecorationList() {
        return prefs.getString(KEY_RECENT_DECORATION_LIST, null);
    }

	public static void setDecorationStoreTabClicked(boolean isClicked) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_DECORATION_STORE_TAB_CLICKED, isClicked);
		editor.apply();
	}

	public static boolean isDecorationStoreTabClicked() {
		return prefs.getBoolean(KEY_DECORATION_STORE_TAB_CLICKED, false);
	}

	public static void setDecorationRecommandData(String data) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_DECORATION_RECOMMAND_DATA, data);
		editor.apply();
	}

	public static String getDecorationRecommandData() {
		return prefs.getString(KEY_DECORATION_RECOMMAND_DATA, "");
	}

	public static void setDecorationNew(boolean isNew) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_DECORATION_NEW, isNew);
		editor.apply();
	}

	public static boolean isDecorationNew() {
		return prefs.getBoolean(KEY_DECORATION_NEW, false);
	}

	public static String getDecorationLastFetchTime() {
		// The fetch time is kept as a string and reads "0" when never set.
		return prefs.getString(KEY_DECORATION_LAST_FETCH_TIME, "0");
	}

	public static void setDecorationLastFetchTime(String time) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_DECORATION_LAST_FETCH_TIME, time);
		editor.apply();
	}

    public static void setStickerStoreCache(String data) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_STICKER_STORE_DATA, data);
        editor.apply();
    }

    public static String getStickerStoreCache() {
        return prefs.getString(KEY_STICKER_STORE_DATA, "");
    }

    /**
     * The key is the decimal text of type, e.g. 5 becomes "5", in the same file as the named keys;
     * these methods can set the flag but never clear it.
     */
    public static void setFlagTrue(int type) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(String.valueOf(type), true);
        editor.apply();
    }

    /**
     * Reads false for any type never passed to setFlagTrue.
     */
    public static boolean isFlagSet(int type) {
        return prefs.getBoolean(String.valueOf(type), false);
    }

	public static void setBlurredPicDownloadIndex(int index) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREF_BLURRED_PIC_DOWNLOAD_INDEX, index).apply();
	}

    /**
     * Read-then-write through the getter, so an absent index becomes 1.
     */
    public static void incrementBlurredPicDownloadIndex() {
        setBlurredPicDownloadIndex(getBlurredPicDownloadIndex() + 1);
    }

	public static int getBlurredPicDownloadIndex() {
		return prefs.getInt(PREF_BLURRED_PIC_DOWNLOAD_INDEX, 0);
	}

	public static int getDeblurringPicCount() {
		return prefs.getInt(PREF_KEY_DEBLURRING_PIC_COUNT, 0);
	}

	public static void setDeblurringPicCount(int count) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREF_KEY_DEBLURRING_PIC_COUNT, count).apply();
	}

	public static int getDeblurringPicShowNum() {
		return prefs.getInt(PREF_KEY_DEBLURRING_PIC_SHOW_NUM, 0);
	}

	public static void setDeblurringPicShowNum(int num) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREF_KEY_DEBLURRING_PIC_SHOW_NUM, num).apply();
	}

	public static boolean isDeblurringPicRepeat() {
		return prefs.getBoolean(PREF_KEY_DEBLURRING_PIC_REPEAT, false);
	}

	public static void setDeblurringPicRepeat(boolean bool) {
		prefs.edit().putBoolean(PREF_KEY_DEBLURRING_PIC_REPEAT,bool).apply();
	}

	/**
	 * Read-then-write, so an absent count becomes 1.
	 */
	public static void incrementBlurredShowTimes() {
		prefs.edit().putInt(PREF_KEY_BLURRED_PIC_SHOW_TIMES, getBlurredShowTimes() + 1).apply();
	}

	public static int getBlurredShowTimes() {
		return prefs.getInt(PREF_KEY_BLURRED_PIC_SHOW_TIMES, 0);
	}

	/**
	 * Allows three shows: true for stored counts 0, 1 and 2, false from 3 on;
	 * incrementBlurredShowTimes advances the count.
	 */
	public static boolean isBlurredShowAllowed() {
		return getBlurredShowTimes() < 3;
	}

    private static final String PREF_REC_CLICK_SID = "rec_click_sid";
    private static final String PREF_REC_CLICK_PKG = "rec_click_pkg";
    private static final String PREF_REC_CLICK_TIME = "rec_click_time";
    private static final String PREF_REC_CLICK_LOGID ="rec_click_logid";
    private static final String PRED_REC_CLICK_INDEX = "rec_click_index";

    /**
     * Writes all five fields through one editor, so they are applied together; the getters below
     * read null for the strings and -1 for time and index when nothing was saved.
     */
    public static void saveRecommendClick(String pkg, long time, int sid, String logid, int index) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(PREF_REC_CLICK_TIME, time);
        edit.putInt(PREF_REC_CLICK_SID, sid);
        edit.putString(PREF_REC_CLICK_PKG, pkg);
        edit.putString(PREF_REC_CLICK_LOGID, logid);
        edit.putInt(PRED_REC_CLICK_INDEX, index);
        edit.apply();
    }

    public static String getRecClickPkg() {
        return prefs.getString(PREF_REC_CLICK_PKG, null);
    }

    public static long getRecClickTime() {
        return prefs.getLong(PREF_REC_CLICK_TIME, -1);
    }

    public static String getRecClickLogid() {
        return prefs.getString(PREF_REC_CLICK_LOGID, null);
    }

    public static int getRecClickIndex(){
        return prefs.getInt(PRED_REC_CLICK_INDEX, -1);
    }

	public static boolean isCameraBtnClicked() {
		return prefs.getBoolean(CAMERA_IS_BUTTON_CLICKED, false);
	}
	public static void setCameraBtnClicked(boolean clicked) {
		prefs.edit().putBoolean(CAMERA_IS_BUTTON_CLICKED, clicked).apply();
	}

	/**
	 * Stored as given; nothing here increments or bounds the count.
	 */
	public static void setCameraBtnRippleCount(int count) {
		prefs.edit().putInt(CAMERA_BUTTON_RIPPLE_COUNT,count).apply();
	}
	public static int getCameraBtnRippleCount() {
		return prefs.getInt(CAMERA_BUTTON_RIPPLE_COUNT,0);
	}
}
