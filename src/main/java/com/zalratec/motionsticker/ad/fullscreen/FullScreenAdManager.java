/*
 * Lazily creates one shared holder for the DuNativeAd that supplies full-screen ads, bound to the
 * application context and the default placement. FullScreenAdActivity reads the cached ad from it
 * and asks it to wrap non-"admobis" ads in a FULLSCREEN card through CardFactory.
 */
package com.zalratec.motionsticker.ad.fullscreen;

import android.content.Context;

import com.duapps.ad.DuNativeAd;
import com.duapps.ad.entity.strategy.NativeAd;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.ad.AdPlacementConfig;

public class FullScreenAdManager {
    private static FullScreenAdManager instance;
    private Context mContext;
    private volatile boolean enabled = true;
    private DuNativeAd duNativeAd;

    private FullScreenAdManager(Context context, int pos_id) {
        this.mContext = context;
        duNativeAd = new DuNativeAd(this.mContext, pos_id, 1);
    }

    public static FullScreenAdManager getInstance() {
        synchronized (FullScreenAdManager.class) {
            // The check and the assignment run under the class lock, so concurrent first calls
            // create only one instance.
            if (instance == null) {
                // The app's default placement: the ad SDK fills only the placements the app starts it with.
                instance = new FullScreenAdManager(PopCollageApplication.getInstance(), AdPlacementConfig.PidDefault);
            }
        }
        return instance;
    }

    public BaseCardView createCard(NativeAd nativeAd) {
        // Cards get the manager's application context, not the caller's.
        return CardFactory.create(mContext, ADCardController.ADCardType.FULLSCREEN, nativeAd);
    }


    public DuNativeAd getDuNativeAd() {
        return duNativeAd;
    }

}
