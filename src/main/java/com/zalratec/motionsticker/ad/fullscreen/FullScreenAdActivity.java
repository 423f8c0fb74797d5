/*
 * Shows the ad cached by the FullScreenAdManager singleton's DuNativeAd, then closes as soon as it
 * can. If the cached ad's source type is "admobis", the wrapped AdMob InterstitialAd is shown
 * directly when loaded. Otherwise the manager builds a card view, which is placed in the
 * activity's layout and registered with the ad. Each path that shows an ad reports an "fsasp"
 * event keyed by source type. A click reports "fsacp" and finishes, and any pause reports "fsp"
 * and finishes too.
 */
package com.zalratec.motionsticker.ad.fullscreen;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.duapps.ad.entity.strategy.NativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenAdActivity extends FragmentActivity implements View.OnClickListener {


    private FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(FullScreenAdActivity.class.getSimpleName(), "onCreate");
        FullScreenAdManager adManager = FullScreenAdManager.getInstance();
        NativeAd cacheAd = adManager.getDuNativeAd().getCacheAd();
        // With no cached ad there is nothing to show, so the activity closes before setting any
        // layout.
        if (cacheAd == null) {
            finish();
            return;
        }
        // This branch sets no layout; if the interstitial is not loaded, nothing is shown or
        // reported.
        if ("admobis".equals(cacheAd.getSourceType())) {
            InterstitialAd mInterstitialAd = (InterstitialAd) cacheAd.getRealData();
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                final JSONObject jo = new JSONObject();
                try {
                    jo.put("fsassp", "admobis");
                    EventLogger.reportJsonEvent("fsasp", jo);
                } catch (JSONException e) {
                }
            }
        } else {
            // createCard returns null when the factory cannot build a card, and the activity then
            // closes.
            final BaseCardView cardView = adManager.createCard(cacheAd);
            if (cardView == null) {
                finish();
                return;
            }
            // The layout must be set before looking up the container and close button it holds.
            setContentView(R.layout.full_screen_ad_activity);
            adContainer = (FrameLayout) findViewById(R.id.fragment);
            findViewById(R.id.close_button).setOnClickListener(this);
            adContainer.addView(cardView);
            // The card is added to the container first and only then registered with the ad.
            cardView.registerAd();

            final JSONObject jo = new JSONObject();
            try {
                jo.put("fsassp", cardView.getSourceType());
                EventLogger.reportJsonEvent("fsasp", jo);
            } catch (JSONException e) {
            }

            // A click on the ad logs the source under "fsacsp" and closes the activity.
            cardView.setDXClickListener(new AdClickListener() {
                @Override
                public void onAdClick() {
                    final JSONObject jo = new JSONObject();
                    try {
                        jo.put("fsacsp", cardView.getSourceType());
                        EventLogger.reportJsonEvent("fsacp", jo);
                    } catch (JSONException e) {
                    }

                    finish();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(FullScreenAdActivity.class.getSimpleName(), "onPause");

        // Finishing on pause ties the activity's life to the foreground: any other activity coming
        // to the front ends it.
        EventLogger.reportEvent("fsp", "fspv");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(FullScreenAdActivity.class.getSimpleName(), "onDestroy");

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_button) {
            finish();
        }
    }

}
