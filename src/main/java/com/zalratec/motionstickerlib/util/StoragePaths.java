/*
 * Builds storage names for the library: an app folder under external storage, data directories
 * prefixed by the manager's license key, and time-stamped output file names. appFolder and
 * filePrefix are mutable statics that callers may change.
 */
package com.zalratec.motionstickerlib.util;

import android.os.Environment;

import com.zalratec.motionstickerlib.MotionStickerManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StoragePaths {
    private static String appFolder = "PlayCam";
    private static String rootDir = Environment.getExternalStorageDirectory() + "/" + appFolder + "/"; // sdcard下的app目录
    private static final String cameraDir = Environment.getExternalStorageDirectory() + "/DCIM/Camera/"; // 相机目录
    public static String filePrefix = "PlayCam_";
    public static void setAppFolder(String value) {
        appFolder = value;
        // rootDir is rebuilt here because it was computed from the old folder name at class load.
        rootDir = Environment.getExternalStorageDirectory() + "/" + appFolder + "/";
    }

    public static void setFilePrefix(String prefix) {
        StoragePaths.filePrefix = prefix;
    }

    public static String getAppFolder() {
        return appFolder;
    }

    public static String getMsDataDir() {
        // Returns a relative name, the key followed by ".msdata/"; the temp variant nests msdata
        // under ".temp/".
        return MotionStickerManager.getInstance().getLicenseKey() + ".msdata/";
    }

    public static String getTempMsDataDir() {
        return MotionStickerManager.getInstance().getLicenseKey() + ".temp/msdata/";
    }

    public static String getStorageRoot() {
        return MotionStickerManager.getInstance().getResourceDir();
    }

    public static String generateFileName() {
        long curTime = System.currentTimeMillis();
        Date curDate = new Date(curTime);
        // Fourteen digits from year down to second in US locale, so two names made within the same
        // second are identical.
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String curTimeStr = dataFormat.format(curDate);
        return filePrefix + curTimeStr;
    }
}
