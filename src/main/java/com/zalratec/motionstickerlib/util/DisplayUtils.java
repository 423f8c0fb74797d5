/*
 * Caches screen and visible-window metrics in static fields for other classes to read, such as the
 * pick panel's item width. init fills density and full screen size from DisplayMetrics.
 * measureVisibleFrame needs the Activity's window and fills the visible frame and status bar
 * height. Until they run, the fields keep 0 and density 1.
 */
package com.zalratec.motionstickerlib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

public class DisplayUtils {

    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static int statusBarHeight = 0;

    public static int visibleWidth = 0;
    public static int visibleHeight = 0;

    public static double screenRatio;
    public static float density = 1;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Height over width, for example 1920/1080 gives about 1.78.
        screenRatio = 1.0 * dm.heightPixels / dm.widthPixels;
    }

    public static void measureVisibleFrame(Activity activity) {
        Rect frame = new Rect();
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(frame);
        // The visible frame's top edge is taken as the status bar height.
        statusBarHeight = frame.top;
        visibleWidth = frame.width();
        visibleHeight = frame.height();

        boolean result = false;
        // With no top inset, the platform's internal dimen id is read by reflection and resolved
        // to pixels; any failure is printed and leaves 0.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                int x = Integer.parseInt(c.getField("status_bar_height").get(o).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
                result = true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        if (statusBarHeight == 0) {
            // Last-resort fixed height in pixels.
            statusBarHeight = 38;
            result = true;
        }

        // visible height measured without status bar height.
        if (result) {
            // Subtracted only on the fallback paths: when frame.top was nonzero, frame.height()
            // already starts below it.
            visibleHeight = frame.height() - statusBarHeight;
        }
    }

    public static int dpToPx(float dp) {
        // Example: 48 dp at density 2.75 gives 132 px.
        return Math.round(dp * density);
    }

}
