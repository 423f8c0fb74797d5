/*
 * Reads screen, device identity, network and power state through Android system services, mostly
 * via AdConfig.appContext. The screen size is measured once and cached in a static Point, so later
 * calls return that same object without measuring again. Several branches choose an older or newer
 * platform call by SDK level.
 */
package com.renrelix.fsdk.callmonitor.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.renrelix.fsdk.adcache.AdConfig;

/**
 * The DeviceUtils helper class.
 */
public class DeviceUtils {

    /**
     * Filled lazily by getScreenSize and shared by every caller, so changing the returned Point
     * changes the cache.
     */
    private static Point screenSize;

    @SuppressLint("NewApi")
    public static Point getScreenSize() {
        // The Point is cached before it is measured. If the window service or display is missing,
        // or the reflective call fails, it stays at 0,0 for the life of the process.
        if (screenSize == null) {
            WindowManager wm = (WindowManager)AdConfig.appContext.getSystemService(Context.WINDOW_SERVICE);
            screenSize = new Point();
            if (null != wm) {
                Display display = wm.getDefaultDisplay();
                if (null != display) {
                    // Above API 12, Display.getSize is called by reflection through Reflect and
                    // fills screenSize in place. Older levels use getWidth and getHeight.
                    if (Build.VERSION.SDK_INT > 12) {
                        try {
                            Reflect.invokeMethod(display, "getSize", new Class[]{Point.class}, new Object[]{screenSize});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        screenSize.x = display.getWidth();
                        screenSize.y = display.getHeight();
                    }
                }
            }
        }
        return screenSize;
    }

    public static int getScreenWidth() {
        return getScreenSize().x;
    }


    public static String getDeviceId(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = manager.getDeviceId();
        // When the telephony id is null or equals the fixed fallback string, ANDROID_ID is tried
        // next. If that is also null or the same string, the fallback string itself is returned.
        if (imei == null || "000000000000000".equalsIgnoreCase(imei)) {
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (android_id == null || android_id.equalsIgnoreCase("000000000000000")) {
                return "000000000000000";
            }
            return android_id;
        }
        return imei;
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String s = "default";
        if(cm == null) {
            return s;
        }
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Wi-Fi reports its type name and any other network its subtype name. With no active or
        // connecting network the result stays "default".
        if (ni != null && ni.isConnectedOrConnecting()) {
            if(ni.getType() == ConnectivityManager.TYPE_WIFI) {
                s = ni.getTypeName();
            }
            else {
                s = ni.getSubtypeName();
            }
        }

        return s;
    }

    public static boolean isScreenOff() {
        PowerManager pm = (PowerManager) AdConfig.appContext.getSystemService(Context.POWER_SERVICE);
        return !pm.isScreenOn();
    }


    /**
     * Converts dp to pixels
     *
     * @param dp The dp to be converted
     * @return The converted pixels.
     */
    public static int dpToPx(float dp) {
        DisplayMetrics metrics = AdConfig.appContext.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5,
        // plus 0.5 is 5.0, which becomes 5 px.
        int px = (int)(dp * metrics.density + 0.5f);
        return px;
    }

    public static boolean isScreenOn() {
        Logger.error("adSDK", "isScreenOn");
        boolean isScreenOn = false;
        PowerManager pm = (PowerManager) AdConfig.appContext.getSystemService(Context.POWER_SERVICE);
        // Above API 11, isInteractive is tried first. Where that method does not exist the call
        // raises an Error, which the catch turns into the isScreenOn fallback.
        if (Build.VERSION.SDK_INT > 11) {
            try {
                isScreenOn = pm.isInteractive();
            } catch (Error e) {
                e.printStackTrace();
                // 部分rom 不支持 isInteractive，改用 isScreenOn
                isScreenOn = pm.isScreenOn();
            }


        } else {
            isScreenOn = pm.isScreenOn();
        }

        return isScreenOn;
    }
}
