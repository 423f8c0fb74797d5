/*
 * Lazily created singleton over the "MsSharedPref" preferences file. It holds the camera preview
 * width and height and the built-in sticker order string that StickerListLoader reads.
 */
package com.zalratec.motionstickerlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalratec.motionstickerlib.MotionStickerManager;

/**
 * 与Sticker相关的模块保存本地配置项时，需要放在这里
 */
public class MsPreferences {
    private static volatile MsPreferences instance;

    /**
     * Double-checked locking on a volatile field builds one instance; the first call needs
     * MotionStickerManager to already hold a context.
     */
    public static MsPreferences getInstance() {
        if (instance == null) {
            synchronized (MsPreferences.class) {
                if (instance == null) {
                    instance = new MsPreferences(MotionStickerManager.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    private Context mContext;
    private SharedPreferences prefs;

    private MsPreferences(Context context) {
        mContext = context;
        prefs = context.getSharedPreferences("MsSharedPref", Context.MODE_PRIVATE);
    }

    public void setPreviewWidth(int w) {
        // apply writes asynchronously; getPreviewWidth returns 0 until something is stored.
        prefs.edit().putInt("preview_w", w).apply();
    }

    public int getPreviewWidth() {
        return prefs.getInt("preview_w", 0);
    }

    public void setPreviewHeight(int h) {
        prefs.edit().putInt("preview_h", h).apply();
    }

    public int getPreviewHeight() {
        return prefs.getInt("preview_h", 0);
    }

    public String getImgResOrder() {
        // The default '#'-separated name list is used when the key is absent; StickerListLoader
        // splits it on '#'.
        return prefs.getString("img_res_order", "pink_deer#music_front#fox#diving#mouse#cat_new#panada");
    }
}
