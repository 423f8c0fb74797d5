package cn.garrilix.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalratec.motionsticker.PopCollageApplication;

/**
 * What the device offers the filter camera: its OpenGL ES level, and the largest preview area the
 * screen has reported so far; and since when it has known each store item (kept in preferences).
 */
public class DeviceUtil {

	private static final String PREFS = "device_util";
	private static final String LAST_PREVIEW_WIDTH = "last_preview_width";
	private static final String LAST_PREVIEW_HEIGHT = "last_preview_height";
	private static final String FIRST_SEEN = "first_seen_";
	/** How long an item stays new after the device first sees it. */
	private static final long NEW_PERIOD = 7 * 24 * 3600 * 1000L;

	/**
	 * 2 when the platform's configuration declares OpenGL ES 2.0 or later, else 1.
	 */
	public static int getGlCompatibility() {
		ActivityManager am = (ActivityManager) PopCollageApplication.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000 ? 2 : 1;
	}

	public static int getLastPreviewWidth() {
		return prefs().getInt(LAST_PREVIEW_WIDTH, 0);
	}

	public static void setLastPreviewWidth(int width) {
		prefs().edit().putInt(LAST_PREVIEW_WIDTH, width).apply();
	}

	public static int getLastPreviewHeight() {
		return prefs().getInt(LAST_PREVIEW_HEIGHT, 0);
	}

	public static void setLastPreviewHeight(int height) {
		prefs().edit().putInt(LAST_PREVIEW_HEIGHT, height).apply();
	}

	/**
	 * True while the item with this id was first seen on this device less than seven days ago; the
	 * first call for an id starts its period.
	 */
	public static boolean isStillNew(int id) {
		long now = System.currentTimeMillis();
		long firstSeen = prefs().getLong(FIRST_SEEN + id, 0);
		if (firstSeen == 0) {
			firstSeen = now;
			prefs().edit().putLong(FIRST_SEEN + id, now).apply();
		}
		return now - firstSeen < NEW_PERIOD;
	}

	private static SharedPreferences prefs() {
		return PopCollageApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
