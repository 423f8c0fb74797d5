/*
 * Wraps one loaded banner view as a NativeAd so the cache and callers can handle it like other ad
 * sources. It carries no text or image content, so most content getters return null and the source
 * is given as mopubb. It tracks its own age for expiry, forwards clicks to a listener, and reports
 * clicks and shows to stats.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.view.View;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.AdStatsReporter;
import com.mopub.mobileads.MoPubView;

import java.util.List;

public class MopubBannerWrapper implements NativeAd {
    /**
     * Set when the wrapper is built, right after its banner loaded; isValid measures age from
     * here.
     */
    private long mLoadTime = System.currentTimeMillis();

    private Context mContext;

    private MoPubView mMoPubView;

    private int mPosition;

    private DuAdDataCallBack mListener;

    public MopubBannerWrapper(Context context, int position, MoPubView view) {
        this.mContext = context;
        this.mMoPubView = view;
        mPosition = position;
    }

    /**
     * 判断是否有效
     */
    public boolean isValid() {
        // The age in milliseconds is compared directly with the configured valid time. Example:
        // with a valid time of 3600000, a banner loaded 3000000 ms ago is valid and one loaded
        // 3700000 ms ago is not.
        return (System.currentTimeMillis() - mLoadTime <= SharedPrefsUtils.getCacheValidTime(mContext));
    }

    @Override
    public String getAdBody() {
        return null;
    }

    @Override
    public String getAdCallToAction() {
        return null;
    }

    @Override
    public String getAdCoverImageUrl() {
        return null;
    }

    @Override
    public String getAdIconUrl() {
        return null;
    }

    @Override
    public String getAdSource() {
        return "mopubb";
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public float getAdStarRating() {
        return 4.5f;
    }

    @Override
    public String getAdTitle() {
        return null;
    }

    @Override
    public int getAdmobAdType() {
        return -1;
    }

    @Override
    public int getAdChannelType() {
        return 8;
    }

    @Override
    public String getBrand() {
        return null;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getSourceType() {
        return "mopubb";
    }

    @Override
    public Object getRealData() {
        // Callers get the banner view itself to place in their layout; after destroy this is null.
        return mMoPubView;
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
    public void setMobulaAdListener(DuAdDataCallBack duAdDataCallBack) {
        this.mListener = duAdDataCallBack;
    }

    /**
     * Called from the banner listener when the view is clicked; the listener is optional, but the
     * click is reported either way.
     */
    public void onClicked() {
        if (mListener != null) {
            mListener.onAdClick();
        }
        AdStatsReporter.reportClick(mContext, mPosition, -1998L);
    }

    @Override
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, null);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> list) {
        // Registering a view counts as a show; the list of clickable views is not used.
        AdStatsReporter.reportShow(mContext, mPosition, "mopubb", -1998L);
    }

    @Override
    public void unregisterView() {
    }

    @Override
    public void destroy() {
        // Nulling the field after destroy makes repeated destroy calls do nothing.
        if (mMoPubView != null) {
            mMoPubView.destroy();
            mMoPubView = null;
        }
    }
}
