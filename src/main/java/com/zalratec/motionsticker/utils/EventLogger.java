package com.zalratec.motionsticker.utils;

import com.daldato.dxservice.core.StatsService;
import com.zalratec.motionsticker.PopCollageApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's stats facade. Every overload ends in send(), which hands one event, a key and a JSON
 * object, to the stats client. A plain (key, value) event is sent as {key: value}; a counted
 * (key, label, n) event as {label: n}.
 */
public class EventLogger {

	/** Starts the stats client. */
	public static void init() {
		StatsService.getInstance(PopCollageApplication.getInstance()).start();
	}

	/** The home screen was created. */
	public static void reportStart() {
		report("app_start", "home");
	}

	public static void report(String key, String value) {
		send(key, json(key, value));
	}

	public static void report(String key, String label, int count) {
		send(key, json(label, count));
	}

	public static void report(String key, JSONObject data) {
		send(key, data);
	}

	public static void reportCount(String key, String label, int count) {
		report(key, label, count);
	}

	public static void reportEvent(String key, String value) {
		report(key, value);
	}

	public static void reportEvent(String key, String label, int count) {
		report(key, label, count);
	}

	/** Category, action and label: sent under the category as {action: label}. */
	public static void reportEvent(String category, String action, String label) {
		send(category, json(action, label));
	}

	public static void reportEventWithLabel(String category, String action, String label) {
		reportEvent(category, action, label);
	}

	public static void reportCategory(String category, String action, String label) {
		reportEvent(category, action, label);
	}

	/** As reportCategory, with the media type ("image" or "video") under "type". */
	public static void reportCategoryWithExtra(String category, String action, String label, String type) {
		send(category, json(action, label, "type", type));
	}

	public static void reportJson(String key, JSONObject data) {
		report(key, data);
	}

	public static void reportJsonEvent(String key, JSONObject data) {
		report(key, data);
	}

	public static void reportLabel(String key, String label) {
		report(key, label);
	}

	public static void reportKeyValue(String key, String value) {
		report(key, value);
	}

	public static void reportValue(String key, int value) {
		send(key, json(key, value));
	}

	/** An ad shown (clicked false) or clicked, with the ad's source type. */
	public static void reportAdEvent(String key, boolean clicked, String sourceType) {
		send(key, json(clicked ? "click" : "show", sourceType));
	}

	/** 1: the home screen resumed; 2: it was opened from a notification or floating entry. */
	public static void reportLaunchType(int type) {
		reportValue("launch_type", type);
	}

	public static void reportPagePosition(int position) {
		reportValue("page_position", position);
	}

	public static void sendEvent(String key, String value) {
		report(key, value);
	}

	public static void sendJsonEvent(String key, JSONObject data) {
		report(key, data);
	}

	public static void logEvent(String key, String value) {
		report(key, value);
	}

	public static void logEvent(String key, String label, int count) {
		report(key, label, count);
	}

	public static void logEvent(String key, JSONObject data) {
		report(key, data);
	}

	public static void logJson(String key, JSONObject data) {
		report(key, data);
	}

	public static void logJsonEvent(String key, JSONObject data) {
		report(key, data);
	}

	/** A lock-screen guide was shown: 4 the full-screen guide, 5 the notification. */
	public static void logStep(int step) {
		reportValue("ls_guide_step", step);
	}

	public static void logNotificationShow(int id) {
		reportValue("notify_show", id);
	}

	public static void logPosterTemplateEntry(int entry) {
		reportValue("poster_template_entry", entry);
	}

	private static void send(String key, JSONObject data) {
		StatsService.getInstance(PopCollageApplication.getInstance()).reportEvent(key, 0, 1, 4, data);
	}

	/** Builds {name: value, ...} from alternating names and values. */
	private static JSONObject json(Object... namesAndValues) {
		JSONObject data = new JSONObject();
		try {
			for (int i = 0; i < namesAndValues.length; i += 2) {
				data.put((String) namesAndValues[i], namesAndValues[i + 1]);
			}
		} catch (JSONException e) {
		}
		return data;
	}
}
