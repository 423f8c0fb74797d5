/*
 * Adapts a loaded AdMob native ad to the SDK's NativeAd interface and relays the AdMob listener
 * callbacks it receives. Callers create it with a slot, then supply the loaded ad through
 * setAdmobNativeAd, which also stamps the load time that isValid checks. Until then the ad-content
 * getters return null or zero. Once an ad is set, the text and image getters read straight through
 * to the stored AdmobNativeAd. Listener events go to an optional AdmobListener, and onAdOpened
 * also reports a click to the DuAdDataCallBack set through setMobulaAdListener.
 */
package com.duapps.ad.admob;

import android.content.Context;
import android.view.View;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.AdStatsReporter;
import com.google.android.gms.ads.AdListener;

import java.util.List;
import java.util.UUID;

/**
 * admob
 */
public class NativeAdAMWrapper extends AdListener implements NativeAd {

    private AdmobNativeAd admobNativeAd;
    private Context mContext;
    /**
     * Milliseconds of the last setAdmobNativeAd call; it stays 0 until then, which makes isValid
     * false.
     */
    private long loadTime;
    private DuAdDataCallBack mobulaCallback;
    private int adSlot;
    private AdmobListener admobListener;
    /**
     * Values that getAdmobAdType returns for the two recognised native formats.
     */
    public static final int ADMOB_CONTENT_AD = 0;
    public static final int ADMOB_INSTALL_AD = 1;

    public NativeAdAMWrapper(Context context, int adSlot) {
        // Keeps the application context rather than the one passed, so a cached wrapper does not
        // hold on to an Activity.
        this.mContext = context.getApplicationContext();
        this.adSlot = adSlot;
    }

    public void setAdmobNativeAd(AdmobNativeAd admobNativeAd) {
        this.admobNativeAd = admobNativeAd;
        // Resetting the timestamp here restarts the one-hour validity window for each newly set
        // ad.
        loadTime = System.currentTimeMillis();
    }

    private boolean isAdLoaded() {
        return admobNativeAd != null;
    }

    public boolean isInstallAd() {
        if (!isAdLoaded()) return false;
        return admobNativeAd.isInstallAd();
    }

    public boolean isContentAd() {
        if (!isAdLoaded()) return false;
        return admobNativeAd.isContentAd();
    }

    public AdmobNativeAd getAdmobNativeAd() {
        return admobNativeAd;
    }


    public boolean isValid() {
        final long current = System.currentTimeMillis();
        final long delta = current - loadTime;
        // Valid only when strictly between 0 and one hour (3,600,000 ms) after loading. For
        // example, 30 minutes gives 1,800,000 and passes, while a call in the same millisecond as
        // loading gives 0 and fails.
        return delta > 0 && (delta < 60 * 60 * 1000L);
    }

    @Override
    public String getId() {
        if (!isAdLoaded()) return null;
        // Generates a fresh random UUID on each call, so two calls for the same ad return
        // different ids.
        return UUID.randomUUID().toString();
    }

    @Override
    public String getAdCoverImageUrl() {
        if (!isAdLoaded()) return null;
        return admobNativeAd.getImageUrl();
    }

    @Override
    public String getAdIconUrl() {
        if (!isAdLoaded()) return null;
        return admobNativeAd.getIconUrl();
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public String getAdCallToAction() {
        if (!isAdLoaded()) return null;
        return admobNativeAd.getCallToAction();
    }

    @Override
    public String getAdBody() {
        if (!isAdLoaded()) return null;
        return admobNativeAd.getBody();
    }

    @Override
    public String getAdTitle() {
        if (!isAdLoaded()) return null;
        return admobNativeAd.getHeadLine();
    }

    @Override
    public float getAdStarRating() {
        if (!isAdLoaded()) return 0;
        return admobNativeAd.getStarRating();
    }

    @Override
    public String getGifUrl() {
        return null;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack adDataCallBack) {
        this.mobulaCallback = adDataCallBack;
    }

    @Override
    public String getSourceType() {
        return "admob";
    }

    @Override
    public int getAdChannelType() {
        return 4;
    }

    @Override
    public void registerViewForInteraction(View view) {
        reportClick(view);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> list) {
        reportClick(view);
    }

    /**
     * Both registerViewForInteraction overloads end here, and this records a show for the slot
     * through AdStatsReporter.reportShow.
     */
    private void reportClick(View mView) {
        AdStatsReporter.reportShow(mContext, adSlot);
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public int getAdmobAdType() {
        // Returns -2 when nothing is loaded. Install is checked before content, so an ad reporting
        // both yields ADMOB_INSTALL_AD, and one reporting neither yields -10.
        if (!isAdLoaded())
            return -2;
        if (admobNativeAd.isInstallAd()) {
            return ADMOB_INSTALL_AD;
        }
        if (admobNativeAd.isContentAd()) {
            return ADMOB_CONTENT_AD;
        }
        return -10;
    }

    @Override
    public String getAdSource() {
        return "admob";
    }

    @Override
    public Object getRealData() {
        return admobNativeAd;
    }

    @Override
    public String getBrand() {
        return null;
    }

    public void setOnAdmobListener(AdmobListener admobListener) {
        this.admobListener = admobListener;
    }

    @Override
    public void onAdClosed() {
        if (this.admobListener != null)
            admobListener.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (this.admobListener != null)
            admobListener.onAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdLeftApplication() {
        if (this.admobListener != null)
            admobListener.onAdLeftApplication();
    }

    @Override
    public void onAdOpened() {
        // The SDK click callback fires before the AdmobListener is told, so an opened ad counts as
        // a click for the SDK listener.
        if (mobulaCallback != null) {
            mobulaCallback.onAdClick();
        }
        if (this.admobListener != null)
            admobListener.onAdOpened();
    }

    @Override
    public void onAdLoaded() {
        if (this.admobListener != null)
            admobListener.onAdLoaded();
    }
}
