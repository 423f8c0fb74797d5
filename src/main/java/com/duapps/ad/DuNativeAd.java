package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.duapps.ad.base.DlManager;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.AdStrategyListener;
import com.duapps.ad.entity.strategy.NativeAd;

/**
 * A placement's native ad, as the app uses it. load() asks the placement for an ad and tells the
 * listener on the main thread; fill() only fills the placement's cache, from which getCacheAd()
 * takes an ad at once. Every DuNativeAd of a placement shares that cache. After onAdLoaded, the
 * getters describe the loaded ad.
 */
public class DuNativeAd {

    private final Context mContext;
    private final int mPid;
    private final DlManager mDlManager;
    private DLAdRequestController mController;
    private volatile DuAdListener mListener;
    private volatile NativeAd mNativeAd;

    private final DuAdDataCallBack mCallBack = new DuAdDataCallBack() {
        @Override
        public void onAdLoaded(NativeAd ad) {
            mNativeAd = ad;
            DuAdListener listener = mListener;
            if (listener != null) {
                listener.onAdLoaded(DuNativeAd.this);
            }
        }

        @Override
        public void onAdError(AdError error) {
            DuAdListener listener = mListener;
            if (listener != null) {
                listener.onError(DuNativeAd.this, error);
            }
        }

        @Override
        public void onAdClick() {
            DuAdListener listener = mListener;
            if (listener != null) {
                listener.onClick(DuNativeAd.this);
            }
        }
    };

    public DuNativeAd(Context context, int pid) {
        mContext = context.getApplicationContext();
        mPid = pid;
        mDlManager = new DlManager(mContext, pid, -1L);
        // Clicks on ads taken with getCacheAd.
        mDlManager.setListener(new AdStrategyListener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
            }

            @Override
            public void onAdError(AdStrategy strategy, AdError error) {
            }

            @Override
            public void onAdClick(AdStrategy strategy) {
                mCallBack.onAdClick();
            }
        });
    }

    /**
     * cacheSize: how many ads each channel of the placement keeps ready.
     */
    public DuNativeAd(Context context, int pid, int cacheSize) {
        this(context, pid);
        mDlManager.setCacheSize(cacheSize);
    }

    public void setMobulaAdListener(DuAdListener listener) {
        mListener = listener;
    }

    private synchronized DLAdRequestController getController() {
        if (mController == null) {
            mController = new DLAdRequestController(mContext, mPid);
            mController.setAdListener(mCallBack);
        }
        return mController;
    }

    public void load() {
        getController().load();
    }

    public void fill() {
        mDlManager.refresh();
    }

    /**
     * A cached ad of the placement, or null; it asks no channel for more.
     */
    public NativeAd getCacheAd() {
        NativeAd ad = mDlManager.pollAd();
        if (ad != null) {
            mNativeAd = ad;
        }
        return ad;
    }

    public NativeAd getDuAdData() {
        return mNativeAd;
    }

    /**
     * How many ads the placement's cache holds.
     */
    public int getTotal() {
        return mDlManager.getValidCount();
    }

    public void clearCache() {
        mDlManager.clearCache();
    }

    public void destroy() {
        mListener = null;
        synchronized (this) {
            if (mController != null) {
                mController.destroy();
            }
        }
        mDlManager.destroy();
        NativeAd ad = mNativeAd;
        if (ad != null) {
            ad.destroy();
        }
    }

    public void registerViewForInteraction(View view) {
        NativeAd ad = mNativeAd;
        if (ad != null) {
            ad.registerViewForInteraction(view);
        }
    }

    public String getTitle() {
        NativeAd ad = mNativeAd;
        return ad == null ? null : ad.getAdTitle();
    }

    public String getShortDesc() {
        NativeAd ad = mNativeAd;
        return ad == null ? null : ad.getAdBody();
    }

    public String getIconUrl() {
        NativeAd ad = mNativeAd;
        return ad == null ? null : ad.getAdIconUrl();
    }

    public String getImageUrl() {
        NativeAd ad = mNativeAd;
        return ad == null ? null : ad.getAdCoverImageUrl();
    }

    public String getBrand() {
        NativeAd ad = mNativeAd;
        return ad == null ? null : ad.getBrand();
    }

    public String getSource() {
        NativeAd ad = mNativeAd;
        return ad == null ? null : ad.getAdSource();
    }

    public int getAdChannelType() {
        NativeAd ad = mNativeAd;
        return ad == null ? -1 : ad.getAdChannelType();
    }

    public int getAdmobADType() {
        NativeAd ad = mNativeAd;
        return ad == null ? -1 : ad.getAdmobAdType();
    }
}
