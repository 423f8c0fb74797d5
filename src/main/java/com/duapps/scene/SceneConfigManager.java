/*
 * Turns one JSON config string, stored through ScenePrefs, into typed settings and decides whether
 * a scene may be shown now. The general, ad-unlock and picture settings are cached in static
 * fields and filled lazily on first use, while scene and recommend settings are parsed again on
 * every call. registerDataPipe hooks the listener, which saves new JSON, drops or rebuilds the
 * caches and then notifies SceneManager. The gate checks work in pairs: one pair for ordinary
 * scenes, and a matching pair for picture scenes that reads its own last time, type and show count
 * from ScenePrefs.
 */
package com.duapps.scene;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.daldato.library.notify.DataPipe;
import com.duapps.resultcard.EntranceType;
import com.duapps.ad.base.LogHelper;

import java.util.Calendar;
import java.util.EnumMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneConfigManager {

	/**
	 * Read once when the class loads, so later changes to the log setting are not seen here.
	 */
	private static final boolean DEBUG = LogHelper.isLogEnabled();

	/**
	 * Shared by all general gate checks; whichever runs first loads it, and the DataPipe listener
	 * replaces it when new JSON arrives.
	 */
	private static GeneralConfig generalConfig;
	private static AdUnlockConfig adUnlockConfig;
	/**
	 * Filled only by checkPicSameDayLimit and checkPicPriority; calling the public
	 * loadPicGeneralConfig directly does not store its result here.
	 */
	private static PicGeneralConfig picGeneralConfig;

	private static DataPipe.Listener dataPipeListener = new DataPipe.Listener() {

		@Override
		public void onDataChanged(String key, String value) {
			if (DEBUG) {
				LogHelper.d("DuScene", "DuScene dataPipe(" + key + "): " + value);
			}
			// Null or empty pushes are ignored, so the stored JSON and every cache keep their last
			// values.
			if (TextUtils.isEmpty(value)) {
				return;
			}
			// The ad-unlock and picture caches are dropped here, so the next getAdUnlockConfig call
			// or picture-scene check reparses them. The general config is rebuilt right away, which
			// also reschedules the nupt alarm.
			adUnlockConfig = null;
			picGeneralConfig = null;
            // Saving must happen before the reload, because loadGeneralConfig reads the JSON back
            // from ScenePrefs rather than from value.
            ScenePrefs.saveConfigJson(SceneSdk.getContext(), value);
            generalConfig = loadGeneralConfig(SceneSdk.getContext());
			// Called last, so SceneManager sees the new JSON and the rebuilt general config.
			SceneManager.getInstance().onConfigChanged();
		}
	};

	public static void registerDataPipe(String key) {
		DataPipe.register(key, dataPipeListener);
		// Replays the current value at once, so stored config is applied on registration without
		// waiting for a change.
		dataPipeListener.onDataChanged(key, DataPipe.getData(key));
	}

    /**
	 * 获得场景化配置
	 */
	public static SceneConfig getSceneConfig(Context context, SceneType sceneType) {
		// Stays null when the scene's section is missing or the JSON fails to parse, so callers
		// must check for null; interval and threshold default to -1 when their keys are absent.
		SceneConfig config = null;
		String objStr = ScenePrefs.getConfigJson(context);
		try {
			JSONObject configs = new JSONObject(objStr);
			JSONObject section = configs.optJSONObject(sceneType.key);
			if (section != null) {
				config = new SceneConfig();
				config.switchOn = section.optBoolean("switch", false);
				config.interval = section.optInt("interval", -1);
				config.threshold = section.optInt("threshold", -1);
				config.singlePage = section.optBoolean("singlepage", true);
				config.fullPage = section.optBoolean("fullpage", false);
                config.installEnabled = section.optBoolean("intallenable", true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return config;
	}

	public static GeneralConfig getGeneralConfig(Context context) {
		if (generalConfig != null) {
			return generalConfig;
		} else {
			generalConfig = loadGeneralConfig(context);
			return generalConfig;
		}
	}

	private static GeneralConfig loadGeneralConfig(Context context) {
		String objStr = ScenePrefs.getConfigJson(context);
		// Starts from the class defaults (3, 3, 4, false, true), which are kept whole when there
		// is no "general" section; in that case no nupt alarm is scheduled.
		GeneralConfig config = new GeneralConfig();
		try {
			JSONObject configs = new JSONObject(objStr);
			JSONObject section = configs.optJSONObject("general");
			if (section != null) {
				config.maxShow = section.optInt("maxshow", 3);
				config.interval = section.optInt("interval", 3);
				config.validTime = section.optInt("validtime", 4);
				config.organic = section.optBoolean("organic", false);
				config.notOrganic = section.optBoolean("notorganic", true);
				// Scheduling happens as a side effect of parsing, so every reload also re-arms the
				// alarm, with 20 minutes used when "nuptime" is absent.
				scheduleNuptAlarm(context, section.optInt("nuptime", 20));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only interval is forced positive: 0 or -2 becomes 3 hours, while maxShow and validTime
		// are kept as given.
		if (config.interval <= 0) {
			config.interval = 3;
		}
		return config;
	}
	
	public static AdUnlockConfig getAdUnlockConfig(Context context) {
		if (adUnlockConfig != null) {
			return adUnlockConfig;
		} else {
			adUnlockConfig = loadAdUnlockConfig(context);
			return adUnlockConfig;
		}
	}

	private static AdUnlockConfig loadAdUnlockConfig(Context context) {
		String objStr = ScenePrefs.getConfigJson(context);
		// Without an "adunlock" section the map stays empty, so isEntranceEnabled returns false
		// for every entrance and interval stays 60.
		AdUnlockConfig config = new AdUnlockConfig();
		try {
			JSONObject configs = new JSONObject(objStr);
			JSONObject section = configs.optJSONObject("adunlock");
			if (section != null) {
				for (EntranceType entrance : EntranceType.values()) {
					// Adds one entry per EntranceType, and a missing key counts as off.
					config.entranceSwitches.put(entrance, section.optBoolean(entrance.getKey(), false));
				}
				config.interval = section.optInt("interval", 60);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return config;
	}

	/**
	 * 获取推荐信息开关配置
	 */
	public static RecommendConfig getRecommendConfig(Context context) {
		String objStr = ScenePrefs.getConfigJson(context);
		RecommendConfig config = new RecommendConfig();
		try {
			JSONObject configs = new JSONObject(objStr);
			if (configs.has("recommand")) {
                JSONObject section = configs.optJSONObject("recommand");
                // The switch keeps its false default unless the key is present.
                if (section.has("switch")) {
                    config.recommendSwitch = section.optBoolean("switch", false);
                }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return config;
	}

	/**
	 * Builds a new object on each call; defaults are 2 shows, 3 hours and 4 hours.
	 */
	public static PicGeneralConfig loadPicGeneralConfig(Context context) {
		String objStr = ScenePrefs.getConfigJson(context);
		PicGeneralConfig config = new PicGeneralConfig();
		try {
			JSONObject configs = new JSONObject(objStr);
			JSONObject section = configs.optJSONObject("picgeneral");
			if (section != null) {
				config.maxShow = section.optInt("maxshow", 2);
				config.interval = section.optInt("interval", 3);
				config.validTime = section.optInt("validtime", 4);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (config.interval <= 0) {
			config.interval = 3;
		}
		return config;
	}

	public static boolean checkPriority(Context context, SceneType currType) {
        if (DEBUG) LogHelper.d("DuScene", currType + " 场景化优先级和生效时间检查");
		boolean result = true;
		ScenePriority currPriority = currType.priority;
		// A+ scenes skip the time window completely.
		if (ScenePriority.A_PLUS == currType.priority) {
            if (DEBUG) LogHelper.d("DuScene", "----A+级别场景，检查通过");
			result = true;
		} else {
            if (null == generalConfig) {
                generalConfig = loadGeneralConfig(context);
            }

			long lastInvokeTime = ScenePrefs.getLastSceneTime(context);
			// validTime is in hours: 4 gives 14,400,000 ms.
			long timeMillis = 60 * 60 * 1000L * generalConfig.validTime;
			SceneType dominateType = ScenePrefs.getLastSceneType(context);
			if (dominateType != null) {
				// A scene is blocked only if the last one had a different priority, happened
				// within validTime, and the current priority has the larger ordinal. Example: the
				// last scene had ordinal 1 two hours ago and the current one has ordinal 2, so the
				// result is false; after five hours it is true. Equal priorities always pass.
				if ((dominateType.priority != currPriority)
					&& ((System.currentTimeMillis() - lastInvokeTime) < timeMillis)
					&& (currPriority.ordinal() > dominateType.priority.ordinal())) {
                    if (DEBUG) LogHelper.d("DuScene", "----不同优先级，在生效时间内优先级太低不展示 " + currType + " last:" + dominateType);
					result = false;
				}
			}
		}
		return result;
	}

	public static boolean checkSameDayLimit(Context context, SceneType currType) {
        boolean result = false;
        if (null == generalConfig) {
            generalConfig = loadGeneralConfig(context);
        }
        if (DEBUG) LogHelper.d("DuScene", currType + " 场景化消息通用控制检查开始");

        // Here the A+ bypass asks SceneGate for the A+ type instead of reading currType.priority
        // as checkPriority does.
        if (SceneGate.getAPlusSceneType(context) == currType) {
            if (DEBUG) LogHelper.d("DuScene", "----A+级别场景，检查通过");
            result = true;
        } else {
			long lastTime = ScenePrefs.getLastSceneTime(context);
			// interval
			long interval = 60 * 60 * 1000L * generalConfig.interval;
			// Example with interval 3: the last scene was at 09:00, so a check at 11:00 is refused
			// here whatever the daily count is.
			if ((System.currentTimeMillis() - lastTime) < interval) { //相邻两次场景化时间间隔小于指定时间，无法展示
                if (DEBUG) LogHelper.d("DuScene", "----相邻两次场景化时间间隔小于 " + interval / (60 * 60 * 1000) + " hours, 无法展示");
				// Each refusal path asks SceneManager to update its alarm, but the day-change path
				// below does not.
				SceneManager.getInstance().updateAlarm(true);
			} else {
				Calendar today = Calendar.getInstance();
				int d1 = today.get(Calendar.DAY_OF_MONTH);
				int m1 = today.get(Calendar.MONTH);
				int y1 = today.get(Calendar.YEAR);
				Calendar lastCal = Calendar.getInstance();
				lastCal.setTimeInMillis(lastTime);
				int d2 = lastCal.get(Calendar.DAY_OF_MONTH);
				int m2 = lastCal.get(Calendar.MONTH);
				int y2 = lastCal.get(Calendar.YEAR);

				int showCount = ScenePrefs.getSceneShowCount(context);
				int limitCount = generalConfig.maxShow;

				// Dates are compared field by field in the default time zone, so 23:59 and 00:01
				// count as different days.
				if ((y1 == y2) && (m2 == m1) && (d1 == d2)) {  // 同一天
					if (DEBUG) {
						LogHelper.d("DuScene", "----同一天内，已经展示：" + showCount + ",最大展示："
								+ limitCount + ",是否可以展示：" + (showCount < limitCount));
					}
					// Example with maxShow 3: counts 0, 1 and 2 pass, and 3 is refused. This
					// method never raises the count.
					if (showCount < limitCount) {
						result = true;
					}
					if (!result) {
						SceneManager.getInstance().updateAlarm(true);
					}
				} else if ((y1 > y2) || ((y1 == y2) && (m2 < m1)) || ((y1 == y2)
					&& (m2 == m1) && d1 > d2)) {// 判断大于一天
					if (limitCount == 0) {
                        if (DEBUG) LogHelper.d("DuScene", "----配置展示次数为0，不可展示");
					} else {
                        if (DEBUG) LogHelper.d("DuScene", "----超过一天，可以展示");
						ScenePrefs.setSceneShowCount(context, 0);
						result = true;
					}
				}
			}
		}
        return result;
	}

	/**
	 * Parses the JSON again on each call; a null type, a missing section or a parse failure all
	 * give false.
	 */
	public static boolean isFullPageEnabled(Context context, SceneType currType) {
		if (currType != null) {
			SceneConfig sceneConfig = getSceneConfig(context, currType);
			if (sceneConfig != null && sceneConfig.fullPage) {
				return true;
			}
		}
		return false;
	}

	public static boolean isOrganicAllowed(Context context) {
		if (generalConfig == null) {
			generalConfig = loadGeneralConfig(context);
		}
		// With the defaults, only non-organic installs are allowed; both flags must be true to
		// allow every install.
		return (ScenePrefs.isOrganic(context) && generalConfig.organic)
				|| (!ScenePrefs.isOrganic(context) && generalConfig.notOrganic);
	}

    public static void scheduleNuptAlarm(Context context, int nupt) {
        long installTime = ScenePrefs.getInstallTime(context, context.getPackageName());
        // Both times are minutes after install: nupt 20 puts the target 1,200,000 ms after the
        // install time.
        long targetTime = installTime + 60000L * nupt;
        long expireTime = installTime + 60000L * ScenePrefs.getNuptValidMinutes(context);
        if (SceneSdk.isFeatureEnabled() && System.currentTimeMillis() < expireTime) {
            Intent alarmIntent = new Intent("com.duscene.action.nupt");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // The intent matches any earlier alarm with the same action and request code 0, so the
            // old alarm is always cancelled before a new one is set.
            am.cancel(pendingIntent);
            // If the target has already passed, the alarm stays cancelled, but nupt is still saved
            // below.
            if (System.currentTimeMillis() < targetTime) {
                am.set(AlarmManager.RTC_WAKEUP, targetTime, pendingIntent);
            }
            ScenePrefs.saveNuptime(context, nupt);
        }
    }

	public static boolean checkPicSameDayLimit(Context context, SceneType currType) {
		boolean result = false;
		if (null == picGeneralConfig) {
			picGeneralConfig = loadPicGeneralConfig(context);
		}

		// Uses the same rules as checkSameDayLimit, but with the picture time and count, no A+
		// bypass and no alarm update.
		long lastTime = ScenePrefs.getLastPicSceneTime(context);
		// interval
		long interval = 1 * 60 * 60 * 1000L * picGeneralConfig.interval;
		if ((System.currentTimeMillis() - lastTime) < interval) { //相邻两次场景化时间间隔小于指定时间，无法展示
			if (DEBUG)
				LogHelper.d("DuScene", "----相邻两次场景化时间间隔小于 " + interval / (60 * 60 * 1000) + " hours, 无法展示");
		} else {
			Calendar today = Calendar.getInstance();
			int d1 = today.get(Calendar.DAY_OF_MONTH);
			int m1 = today.get(Calendar.MONTH);
			int y1 = today.get(Calendar.YEAR);
			Calendar lastCal = Calendar.getInstance();
			lastCal.setTimeInMillis(lastTime);
			int d2 = lastCal.get(Calendar.DAY_OF_MONTH);
			int m2 = lastCal.get(Calendar.MONTH);
			int y2 = lastCal.get(Calendar.YEAR);

			int showCount = ScenePrefs.getPicSceneShowCount(context);
			int limitCount = picGeneralConfig.maxShow;

			if ((y1 == y2) && (m2 == m1) && (d1 == d2)) {  // 同一天
				if (DEBUG) {
					LogHelper.d("DuScene", "----同一天内，已经展示：" + showCount + ",最大展示："
							+ limitCount + ",是否可以展示：" + (showCount < limitCount));
				}
				if (showCount < limitCount) {
					result = true;
				}
			} else if ((y1 > y2) || ((y1 == y2) && (m2 < m1)) || ((y1 == y2)
					&& (m2 == m1) && d1 > d2)) {// 判断大于一天
				if (limitCount == 0) {
					if (DEBUG) LogHelper.d("DuScene", "----配置展示次数为0，不可展示");
				} else {
					if (DEBUG) LogHelper.d("DuScene", "----超过一天，可以展示");
					ScenePrefs.setPicSceneShowCount(context, 0);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 优先级检查
	 */
	public static boolean checkPicPriority(Context context, SceneType currType) {
		// Unlike checkPriority, no priority is exempt here, so A+ picture scenes are checked
		// against the picture time window too.
		if (DEBUG) LogHelper.d("DuScene", currType + " 场景化优先级和生效时间检查");
		boolean result = true;
		ScenePriority currPriority = currType.priority;
		if (null == picGeneralConfig) {
			picGeneralConfig = loadPicGeneralConfig(context);
		}

		long lastInvokeTime = ScenePrefs.getLastPicSceneTime(context);
		long timeMillis = 60 * 60 * 1000L * picGeneralConfig.validTime;
		SceneType dominateType = ScenePrefs.getLastPicSceneType(context);
		if (dominateType != null) {
			if ((dominateType.priority != currPriority)
					&& ((System.currentTimeMillis() - lastInvokeTime) < timeMillis)
					&& (currPriority.ordinal() > dominateType.priority.ordinal())) {
				if (DEBUG)
					LogHelper.d("DuScene", "----不同优先级，在生效时间内优先级太低不展示 " + currType + " last:" + dominateType);
				result = false;
			}
		}
		return result;
	}

	/**
	 * These field defaults match those in loadGeneralConfig, so a missing section and a missing
	 * key behave the same; interval and validTime are in hours.
	 */
	public static class GeneralConfig {
		public int maxShow = 3;
		public int interval = 3;
		public int validTime = 4;
		public boolean organic = false;
		public boolean notOrganic = true;
	}

	public static class PicGeneralConfig {
		public int maxShow = 2;
		public int interval = 3;
		public int validTime = 4;
	}

	public static class AdUnlockConfig {
		/**
		 * Package-private; filled only by loadAdUnlockConfig.
		 */
		EnumMap<EntranceType, Boolean> entranceSwitches = new EnumMap<EntranceType, Boolean>(EntranceType.class);
		public int interval = 60;
		public boolean isEntranceEnabled(EntranceType entrance) {
			Boolean b = entranceSwitches.get(entrance);
			// An entrance with no entry counts as disabled instead of failing on unboxing.
			return b != null ? b.booleanValue() : false;
		}
		
	}

	public static class SceneConfig {
		public boolean switchOn;
		public int interval;
		public int threshold;
		public boolean singlePage = true;
		public boolean fullPage = false;
        public boolean installEnabled = true;

        @Override
		public String toString() {
			// Used for logging; it leaves out singlePage and fullPage.
			return "开关" + switchOn + "时间间隔" + interval + "阈值" + threshold + "booster/b" + installEnabled;
		}
	}

	public static class RecommendConfig{
		/**
		 * Stays false unless the JSON has "recommand" with a "switch" key.
		 */
		public boolean recommendSwitch = false;
	}
}
