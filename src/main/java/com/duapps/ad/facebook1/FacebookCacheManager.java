/*
 * refresh works out how many ads the cache lacks, marks that many loads as pending and starts each
 * one with the next Facebook id in round-robin order. Every load ends in one listener callback
 * that adds a wrapper on success, reports the result code and elapsed time, then counts the
 * pending loads down. The last one reports success or error to the channel callback, according to
 * the valid ads left. poll and getValidCount both drop and destroy expired wrappers under the
 * cache's lock.
 */
package com.duapps.ad.facebook1;

import android.content.Context;
import android.os.SystemClock;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.Utils;
import com.duapps.ad.entity.FacebookNativeAd;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.stats.StatsReportHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The Facebook channels: keeps up to cacheSize loaded Facebook native ads of one placement,
 * loading them with the placement's Facebook ids in turn. The "facebook1" channel wraps its ads
 * as channel 12 (SecondChannelFacebookNativeAd), the "facebook" channel as channel 2
 * (FacebookNativeAd).
 */
public class FacebookCacheManager extends AdStrategy {

    private static final String TAG = FacebookCacheManager.class.getSimpleName();

    /**
     * A synchronized list because Facebook's listener callbacks add to it while poll and
     * getValidCount read it; iteration still needs the explicit lock taken on it below.
     */
    private final List<FacebookNativeAd> mCache = Collections.synchronizedList(new LinkedList<FacebookNativeAd>());
    private final List<String> mFbIds;
    private final boolean mSecondChannel;
    private int mCacheSize;
    /**
     * Grows across refreshes, so loads rotate over all ids rather than always starting with the
     * first.
     */
    private int mNextId;
    private int mPendingLoads;

    public FacebookCacheManager(Context context, int sid, long timeout, int cacheSize,
                                List<String> fbIds, boolean secondChannel) {
        super(context, sid, timeout);
        mCacheSize = cacheSize;
        mFbIds = fbIds;
        mSecondChannel = secondChannel;
    }

    private String getChannelName() {
        return mSecondChannel ? "facebook1" : "facebook";
    }

    @Override
    public void refresh() {
        // Offline or already refreshing: returns with no callback, so the placement hears nothing
        // from this call.
        if (isRefreshing || !Utils.checkNetWork(mContext)) {
            return;
        }
        if (mFbIds.isEmpty()) {
            hasError = true;
            if (mChannelCallBack != null) {
                mChannelCallBack.loadAdError(getChannelName(), mPriority);
            }
            return;
        }
        // With cacheSize 3 and one valid ad cached, two loads start; a full cache starts none and
        // reports nothing.
        int count = mCacheSize - getValidCount();
        if (count <= 0) {
            return;
        }
        synchronized (this) {
            isRefreshing = true;
            // Set before any load starts, so an early callback cannot count down to zero while
            // later loads are still being started.
            mPendingLoads = count;
        }
        for (int i = 0; i < count; i++) {
            // With ids A and B and mNextId at 1, the two loads use B and then A, leaving mNextId
            // at 3.
            loadAd(mFbIds.get(mNextId++ % mFbIds.size()));
        }
    }

    private void loadAd(String fbId) {
        final com.facebook.ads.NativeAd ad = new com.facebook.ads.NativeAd(mContext, fbId);
        final long startTime = SystemClock.elapsedRealtime();
        ad.setAdListener(new AdListener() {
            // Kept so a later click reaches the wrapper made for this load; null until the ad has
            // loaded.
            private FacebookNativeAd wrapper;

            @Override
            public void onError(Ad a, AdError error) {
                LogHelper.d(TAG, "load failed: " + error.getErrorMessage());
                hasError = true;
                StatsReportHelper.reportLoadResult(mContext, mSid, error.getErrorCode(),
                        SystemClock.elapsedRealtime() - startTime);
                onLoadEnded();
            }

            @Override
            public void onAdLoaded(Ad a) {
                wrapper = mSecondChannel ? new SecondChannelFacebookNativeAd(mContext, mSid, ad) : new FacebookNativeAd(mContext, mSid, ad);
                mCache.add(wrapper);
                // One success clears the error flag even if an earlier load of the same refresh
                // failed.
                hasError = false;
                StatsReportHelper.reportLoadResult(mContext, mSid, 200, SystemClock.elapsedRealtime() - startTime);
                onLoadEnded();
            }

            @Override
            public void onAdClicked(Ad a) {
                if (wrapper != null) {
                    wrapper.onClicked();
                }
            }
        });
        ad.loadAd();
    }

    /**
     * The last load of a refresh tells the channel callback whether the cache holds an ad.
     */
    private void onLoadEnded() {
        synchronized (this) {
            // Only the load that brings the count to zero goes on; with three loads, the first two
            // return here.
            if (--mPendingLoads > 0) {
                return;
            }
            isRefreshing = false;
        }
        if (mChannelCallBack != null) {
            if (getValidCount() > 0) {
                mChannelCallBack.loadAdSuccess(getChannelName(), mPriority);
            } else {
                mChannelCallBack.loadAdError(getChannelName(), mPriority);
            }
        }
    }

    @Override
    public Object poll() {
        FacebookNativeAd ad = null;
        synchronized (mCache) {
            while (!mCache.isEmpty()) {
                ad = mCache.remove(0);
                if (ad.isValid()) {
                    break;
                }
                // Expired ads taken from the head are destroyed and the next one is tried; an
                // empty or fully expired cache yields null and a FAIL report.
                ad.destroy();
                ad = null;
            }
        }
        StatsReportHelper.reportPollResult(mContext, ad == null ? "FAIL" : "OK", mSid);
        return ad;
    }

    @Override
    public int getValidCount() {
        int count = 0;
        synchronized (mCache) {
            for (Iterator<FacebookNativeAd> it = mCache.iterator(); it.hasNext(); ) {
                FacebookNativeAd ad = it.next();
                if (ad.isValid()) {
                    count++;
                } else {
                    it.remove();
                    ad.destroy();
                }
            }
        }
        return count;
    }

    @Override
    public void clearCache() {
        mCache.clear();
    }

    @Override
    public int getCacheSize() {
        return mCacheSize;
    }

    @Override
    public void setCacheSize(int cacheSize) {
        mCacheSize = cacheSize;
    }
}
