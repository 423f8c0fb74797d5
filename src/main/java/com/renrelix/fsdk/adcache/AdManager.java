/*
 * Keeps a per-process cache of loaded native ads, keyed by ad placement id. fill creates and
 * starts loading one ad for each of the ten ids in AdConfig and stores them at once. getAdAndCache
 * hands out a cached ad once, removing it, and can request a replacement. The replacement is
 * created by cacheAd, whose CacheAdListener puts the ad into the same cache only after it loads.
 */
package com.renrelix.fsdk.adcache;

import android.content.Context;
import android.util.SparseArray;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.renrelix.fsdk.callmonitor.helper.Logger;

/****
 *
 * 广告加载管理类
 *
 */
public class AdManager {

    private Context mContext;

    /**
     * Volatile, so the double-checked locking in getInstance never publishes a partly built
     * object.
     */
    private static volatile AdManager instance;

    /**
     * 广告是以广告ID为key 存储在一个SparseArray里面 以至于取广告和填充广告的时候
     * 可以拿到对应的ad
     */
    private SparseArray<DuNativeAd> cachedAds = new SparseArray<DuNativeAd>(10);

    /**
     * @param context Should be applicationContext
     */
    private AdManager(Context context) {
        // A null context is rejected here, but getInstance returns null first, so this only guards
        // direct construction.
        if (context == null) {
            throw new IllegalArgumentException("context can't be null......");
        }

        mContext = context;
    }

    /**
     * Returns null for a null context. Only the first non-null context is kept, and later contexts
     * are ignored.
     */
    public static AdManager getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 批量拉取广告并存储
     * 拉取当前配置的广告
     */
    public void fill() {
        Logger.error("adSDK", " AdManager ===  filll");
        // Each ad is created with cache size 1 for its placement id from AdConfig.
        DuNativeAd firstAd = new DuNativeAd(mContext, AdConfig.getFirstAdId(), 1);
        DuNativeAd secondAd = new DuNativeAd(mContext, AdConfig.getSecondAdId(), 1);
        DuNativeAd thirdAd = new DuNativeAd(mContext, AdConfig.getThirdAdId(), 1);
        DuNativeAd fourthAd = new DuNativeAd(mContext, AdConfig.getFourthAdId(), 1);
        DuNativeAd fifthAd = new DuNativeAd(mContext, AdConfig.getFifthAdId(), 1);
        DuNativeAd sixthAd = new DuNativeAd(mContext, AdConfig.getSixthAdId(), 1);
        DuNativeAd seventhAd = new DuNativeAd(mContext, AdConfig.getSeventhAdId(), 1);
        DuNativeAd eighthAd = new DuNativeAd(mContext, AdConfig.getEighthAdId(), 1);
        DuNativeAd ninthAd = new DuNativeAd(mContext, AdConfig.getNinthAdId(), 1);
        DuNativeAd tenthAd = new DuNativeAd(mContext, AdConfig.getTenthAdId(), 1);

        firstAd.fill();
        secondAd.fill();
        thirdAd.fill();
        fourthAd.fill();
        fifthAd.fill();
        sixthAd.fill();
        seventhAd.fill();
        eighthAd.fill();
        ninthAd.fill();
        tenthAd.fill();

        // Ads are cached right after fill() starts, before they have loaded, and without a
        // listener. An id repeated across the ten slots keeps only the later ad.
        cachedAds.put(AdConfig.getFirstAdId(), firstAd);
        cachedAds.put(AdConfig.getSecondAdId(), secondAd);
        cachedAds.put(AdConfig.getThirdAdId(), thirdAd);
        cachedAds.put(AdConfig.getFourthAdId(), fourthAd);
        cachedAds.put(AdConfig.getFifthAdId(), fifthAd);
        cachedAds.put(AdConfig.getSixthAdId(), sixthAd);
        cachedAds.put(AdConfig.getSeventhAdId(), seventhAd);
        cachedAds.put(AdConfig.getEighthAdId(), eighthAd);
        cachedAds.put(AdConfig.getNinthAdId(), ninthAd);
        cachedAds.put(AdConfig.getTenthAdId(), tenthAd);
    }


    /**
     * Here the ad enters the cache only when CacheAdListener.onAdLoaded fires. A failed load
     * leaves the slot empty.
     */
    public void cacheAd(int adPositionId) {
        Logger.error("adSDK", " AdManager ===   cached AD" + adPositionId);
        DuNativeAd ad = new DuNativeAd(mContext, adPositionId, 1);
        ad.setMobulaAdListener(new CacheAdListener(adPositionId));
        ad.fill();
    }

    /**
     * 获取对应id的广告 并缓存一次
     *
     * @param adId some ad position id
     */
    public DuNativeAd getAdAndCache(int adId, boolean cachedAgain) {
        Logger.error("adSDK", " AdManager ===  getADAndCache " + adId);
        DuNativeAd ad = null;
        // Removing the ad means each cached ad is handed out at most once. For example, if id 5 is
        // cached, the first call returns it and the next call returns null until a new load for 5
        // finishes.
        if (cachedAds != null && adId > 0) {
            ad = cachedAds.get(adId);
            if (ad != null) {
                cachedAds.remove(adId);
            }
        }
        // A refill is requested whenever cachedAgain is true, even if nothing was found or the id
        // is ≤ 0.
        if (cachedAgain) {
            cacheAd(adId);
        }
        return ad;
    }


    /**
     * 广告接口监听类  用来监听cache 的广告是否load成功
     */
    public class CacheAdListener implements DuAdListener {

        private int adPosition;

        public CacheAdListener(int adPositionID) {
            adPosition = adPositionID;
        }


        @Override
        public void onAdLoaded(DuNativeAd duNativeAd) {
            Logger.error("adSDK", "ADManager adloaded " + adPosition);
            cachedAds.put(adPosition, duNativeAd);
        }

        @Override
        public void onError(DuNativeAd duNativeAd, AdError adError) {
        }

        @Override
        public void onClick(DuNativeAd duNativeAd) {
        }
    }

}
