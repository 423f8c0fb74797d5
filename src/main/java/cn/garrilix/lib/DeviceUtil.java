package cn.garrilix.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalratec.motionsticker.PopCollageApplication;

/**
 * What the device offers the filter camera: its OpenGL ES level, and the largest preview area the
 * screen has reported so far (kept in preferences).
 */
public class DeviceUtil {

	private static final String PREFS = "device_util";
	private static final String LAST_PREVIEW_WIDTH = "last_preview_width";
	private static final String LAST_PREVIEW_HEIGHT = "last_preview_height";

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

	private static SharedPreferences prefs() {
		return PopCollageApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
