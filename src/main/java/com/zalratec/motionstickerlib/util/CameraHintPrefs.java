/*
 * Stores camera hint state, a launch count and whether the sticker center was clicked, in the
 * "setting" preferences file of the context that MotionStickerManager holds.
 */
package com.zalratec.motionstickerlib.util;

import android.content.Context;

import com.zalratec.motionstickerlib.MotionStickerManager;

public class CameraHintPrefs {
    /**
     * The context is read once at class load, so MotionStickerManager must already hold one before
     * this class is first touched.
     */
    private static Context mAppContext = MotionStickerManager.getInstance().getContext();

    private static boolean hintEnabled = true;
    public static String startHintKey = "dapian_start";
    public static String firstStartKey = "dapian_first_start";
    public static String moodFirstStartKey = "dapian_mood_first_start";

    public static void setHintLaunchCount(int launchCount) {
        // commit writes synchronously, unlike the apply used for the click flag.
        mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putInt("cam_hint_launch_count", launchCount)
                .commit();
    }

    public static int getHintLaunchCount() {
        // Defaults to 0 when no count has been saved.
        return mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("cam_hint_launch_count", 0);
    }

    public static void setStickerCenterClicked(boolean clicked) {
        mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putBoolean("cam_hint_sticker_center_clicked", clicked)
                .apply();
    }

    public static boolean isStickerCenterClicked() {
        return mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE)
                .getBoolean("cam_hint_sticker_center_clicked", false);
    }
}
