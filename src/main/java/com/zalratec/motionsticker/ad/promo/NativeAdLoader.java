/*
 * Wraps one native ad object for a fixed placement. loadAd attaches the listener and starts a load
 * when the network is up, and otherwise logs a no-network event; onDestroy detaches the listener
 * and releases the ad.
 */
package com.zalratec.motionsticker.ad.promo;

import android.content.Context;

import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.Utils;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.utils.EventLogger;

public class NativeAdLoader {
	private DuNativeAd nativeAd;
	private Context mAppContext;

	public NativeAdLoader() {
		mAppContext = PopCollageApplication.getInstance();
		nativeAd = new DuNativeAd(mAppContext, StickerConfig.codeId18);
	}

	public void loadAd(DuAdListener adListener) {
		if (adListener == null) {
			throw new IllegalArgumentException();
		} else {
			final boolean available = Utils.checkNetWork(mAppContext);
			// With no network the listener is never attached or called.
			if (!available) {
				EventLogger.logEvent("mg_ad_fail", "no_net");
			} else {
				nativeAd.setMobulaAdListener(adListener);
				nativeAd.load();
			}
		}
	}

	public void onDestroy() {
		nativeAd.setMobulaAdListener(null);
		nativeAd.destroy();
	}

}
