/*
 * Singleton that owns one DuNativeAd, created with the application object and id
 * StickerConfig.codeId29. SaveAdController fills it ahead of time, and SaveAdDialog takes the
 * cached ad from getNativeAd and builds its card with createCardView.
 */
package com.zalratec.motionsticker.ad.savead;

import android.content.Context;

import com.duapps.ad.DuNativeAd;
import com.duapps.ad.entity.strategy.NativeAd;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.StickerConfig;

public class SaveAdLoader {

    private static SaveAdLoader instance;

    private DuNativeAd nativeAd;

    private Context mContext;

    private volatile boolean enabled = true;


    private SaveAdLoader(Context context, int id) {
        mContext = context;
        nativeAd = new DuNativeAd(mContext, id);
    }

    public static SaveAdLoader getInstance() {
        // Locks on every call, so only one instance is ever created.
        synchronized (SaveAdLoader.class) {
            if (instance == null) {
                instance = new SaveAdLoader(PopCollageApplication.getInstance(), StickerConfig.codeId29);
            }
        }
        return instance;
    }


    public void fill() {
        nativeAd.fill();
    }

    public boolean hasCachedAd() {
        // True when the DuNativeAd reports at least one ad.
        return nativeAd.getTotal() > 0;
    }

    public BaseCardView createCardView(NativeAd adData) {
        // Each call builds a new card with the context held here.
        return new SaveAdCardView(mContext, adData);
    }

    public DuNativeAd getNativeAd() {
        return nativeAd;
    }
}
