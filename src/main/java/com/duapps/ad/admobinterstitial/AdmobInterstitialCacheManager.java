/*
 * Keeps a small cache of preloaded AdMob interstitial ads for one slot and tops it up on demand.
 * refresh works out how many valid ads are missing and posts message 1001 to a main-looper
 * handler, which requests that many ads, rotating through the slot's ad unit ids. Each request in
 * loadAd builds its own InterstitialAd and listener, queues a timeout message and reports its
 * outcome to loadCallback. loadCallback pushes successes into the AdCacheList and counts finished
 * requests until the batch is complete. pollValidAd pops the newest valid ad and may start another
 * refresh.
 */
package com.duapps.ad.admobinterstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.AdError;
import com.duapps.ad.base.AdDataSourceManager;
import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.base.Utils;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.AdStatsReporter;
import com.duapps.ad.stats.StatsReportHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AdmobInterstitialCacheManager extends AdStrategy {
    /**
     * Target number of valid ads; 0 turns refresh into a no-op.
     */
    private int cacheSize;

    /**
     * Grows by one per request and is taken modulo the id list size, so successive requests cycle
     * through the ad unit ids.
     */
    private int dataSourceIndex = 0;
    /**
     * Number of requests in the current batch; while it is non-zero, refresh will not start
     * another batch.
     */
    private int pendingLoads = 0;
    private AtomicInteger finishedLoads = new AtomicInteger(0);
    /**
     * Guards pendingLoads and finishedLoads across threads.
     */
    private final Lock mCountLock = new ReentrantLock();
    /**
     * Start of the most recent request, shared by every request in a batch and used for the
     * elapsed time in load reports.
     */
    private long mStartTime;

    private AdCacheList wrapperCache = null;
    /**
     * Replaced by each loadAd call, so only the newest request is reachable through it.
     */
    private InterstitialAd interstitialAd;

    private static final String TAG = AdmobInterstitialCacheManager.class.getSimpleName();

    private AdLoadCallback<AdmobInterstitialWrapper> loadCallback = new AdLoadCallback<AdmobInterstitialWrapper>() {
        @Override
        public void onStart() {
            LogHelper.d(TAG, "onStart");
        }

        @Override
        public void onSuccess(int status, AdmobInterstitialWrapper wrapper) {
            // A null wrapper is only logged; it is neither cached nor counted toward the batch.
            if (wrapper == null) {
                LogHelper.d(TAG, "onSuccess status: " + status + ", AdmobInterstitialWrapper is null!");
            } else {
                LogHelper.d(TAG, "onSuccess status: " + status + ", AdmobInterstitialWrapper: " + wrapper);
                wrapperCache.push(wrapper);
                hasError = false;
                final Lock lock = mCountLock;
                try {
                    lock.lock();
                    // Only the callback that brings finishedLoads up to pendingLoads closes the
                    // batch. For example, with pendingLoads 2 the first callback makes 1 and
                    // changes nothing. The second makes 2 and clears isRefreshing and both
                    // counters, so refresh can start a new batch.
                    if (finishedLoads.incrementAndGet() == pendingLoads) {
                        isRefreshing = false;
                        pendingLoads = 0;
                        finishedLoads.set(0);
                    }
                } finally {
                    lock.unlock();
                }
            }
        }

        @Override
        public void onFail(int status, String msg) {
            LogHelper.i(TAG, "onFail status:" + status + ", msg: " + msg);
            hasError = true;
            final Lock lock = mCountLock;
            try {
                lock.lock();
                // Failures count toward the batch the same way successes do, so failed requests
                // also bring the batch to its end.
                if (finishedLoads.incrementAndGet() == pendingLoads) {
                    isRefreshing = false;
                    pendingLoads = 0;
                    finishedLoads.set(0);
                }
            } finally {
                lock.unlock();
            }
        }
    };
    /**
     * Runs on the main thread, so the timeout notice and every loadAd call happen there, whatever
     * thread called refresh.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // load timeout
                case 3:
                    LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(mChannelCallBack));
                    if (mChannelCallBack != null) {
                        mChannelCallBack.loadAdTimeout("admobis", mPriority);
                        LogHelper.d(TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
                // fill the cache with pendingLoads new ads
                case 1001:
                    isRefreshing = true;
                    // Makes one loadAd call per missing ad, rereading the id list on each pass.
                    for (int i = 0; i < pendingLoads; i++) {
                        List<String> amisIds = AdDataSourceManager.getInstance(mContext).getAmisIds(mSid);
                        if (amisIds == null || amisIds.size() == 0) {
                            // With no ad unit ids the whole batch is abandoned. The counters are
                            // reset so the next refresh can try again, the error flag is set, and
                            // the channel callback hears one error.
                            pendingLoads = 0;
                            isRefreshing = false;
                            hasError = true;
                            finishedLoads.set(0);
                            LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(mChannelCallBack));
                            if (mChannelCallBack != null) {
                                mChannelCallBack.loadAdError("admobis", mPriority);
                                LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
                            }
                            return;
                        }

                        LogHelper.d(TAG, "开始拉取AdmobInterstitial广告数据 SID = " + mSid);
                        // Example: with ids [x, y] and dataSourceIndex 3, this picks index 3 % 2 =
                        // 1, which is y, and leaves the index at 4.
                        final String amisId = amisIds.get(dataSourceIndex++ % amisIds.size());
                        LogHelper.d(TAG, "AdmobInterstitial  DataSource  AdmobInterstitialId = " + amisId);
                        loadAd(amisId);
                    }
                    break;
                default:
                    break;
            }
        }


    };

    public AdmobInterstitialCacheManager(Context context, int sid, long maxAge, int cacheSize) {
        super(context, sid, maxAge);
        this.cacheSize = cacheSize;
        wrapperCache = new AdCacheList();
    }

    public AdmobInterstitialCacheManager(Context context, int sid, long maxAge) {
        // Defaults to caching a single ad.
        this(context, sid, maxAge, 1);
    }


    @Override
    public int getCacheSize() {
        return cacheSize;
    }

    @Override
    public void refresh() {
        if (cacheSize == 0) {
            LogHelper.d(TAG, "refresh: cacheSize is zero");
            return;
        }
        // Skips while a batch is flagged as running or there is no network connection.
        if (isRefreshing || !Utils.checkNetWork(mContext)) {
            LogHelper.d(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }
        final Lock lock = mCountLock;
        try {
            lock.lock();
            // Rechecked under the lock so two concurrent refresh calls cannot both start a batch.
            if (pendingLoads != 0 || finishedLoads.intValue() != 0) {
                return;
            }
            final int validAdCount = wrapperCache.countValid();
            // Counts only ads that are still valid, pruning expired ones first. For example,
            // cacheSize 3 with 1 valid ad sets pendingLoads to 2, while a full cache (loadCount 0
            // or less) sends nothing.
            int loadCount = cacheSize - validAdCount;
            if (loadCount > 0) {
                pendingLoads = loadCount;
                Message message = mHandler.obtainMessage();
                message.what = 1001;
                mHandler.sendMessage(message);
            }
        } finally {
            lock.unlock();
        }
    }


    @Override
    public Object poll() {
        return pollValidAd();
    }

    /**
     * Pops until it finds a valid wrapper or the cache is empty, discarding expired wrappers
     * popped on the way; returns null when none remain.
     */
    public NativeAd pollValidAd() {
        AdmobInterstitialWrapper wrapper;
        do {
            wrapper = wrapperCache.pop();
        } while (wrapper != null && !wrapper.isValid());
        LogHelper.d(TAG, "上报获取admob插屏广告数据结果 SID = " + mSid);
        StatsReportHelper.reportPollResult(mContext, wrapper == null ? "FAIL" : "OK", mSid);
        // Refreshing after the poll lets the cache replace the ad just taken, when the shared
        // preference allows it.
        if (SharedPrefsUtils.shouldRefreshOnPoll(mContext)) {
            refresh();
        }
        return wrapper;
    }

    @Override
    public int getValidCount() {
        return wrapperCache.countValid();
    }

    @Override
    public void setCacheSize(int size) {
        // Takes effect at the next refresh; ads already cached are not trimmed.
        this.cacheSize = size;
    }

    @Override
    public void clearCache() {
        wrapperCache.destroy();
    }

    private void loadAd(final String amisId) {
        loadCallback.onStart();
        if (!Utils.checkNetWork(mContext)) {
            // Without a network the request is reported as failed at once, and it still counts
            // toward the batch.
            loadCallback.onFail(AdError.NETWORK_ERROR.getErrorCode(), AdError.NETWORK_ERROR.getErrorMessage());
            LogHelper.d(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            return;
        }
        LogHelper.d(TAG, "amisId:" + amisId);
        // A new InterstitialAd replaces the field on each load. onAdLoaded wraps the local copy
        // made for this load, not the field.
        interstitialAd = new InterstitialAd(mContext);
        final InterstitialAd ad = interstitialAd;
        interstitialAd.setAdUnitId(amisId);
        interstitialAd.setAdListener(new AdListener() {
            private AdmobInterstitialWrapper currentAd = null;

            @Override
            public void onAdClosed() {
                LogHelper.d(TAG, "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogHelper.d(TAG, "拉取AdmobInterstitial广告数据失败!, mSID = " + mSid + "," + "errorCode:" + errorCode);
                StatsReportHelper.reportLoadResult(mContext, mSid, errorCode, SystemClock.elapsedRealtime() - mStartTime);
                loadCallback.onFail(1001, String.valueOf(errorCode));
                // removeMessages drops every pending timeout message, including ones queued by
                // other requests in the same batch.
                mHandler.removeMessages(3);
                LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(mChannelCallBack));
                if (mChannelCallBack != null) {
                    mChannelCallBack.loadAdError("admobis", mPriority);
                    LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
                }
            }

            @Override
            public void onAdLoaded() {
                if (interstitialAd == null) {
                    LogHelper.d(TAG, "拉取AdmobInterstitial广告数据失败, mInterstitialAd is NULL!, mSID = " + mSid);
                    StatsReportHelper.reportLoadResult(mContext, mSid, 2001,
                            SystemClock.elapsedRealtime() - mStartTime);
                    loadCallback.onFail(AdError.UNKNOW_ERROR.getErrorCode(), AdError.UNKNOW_ERROR.getErrorMessage());
                    return;
                }
                // Kept in the listener so onAdLeftApplication can report a click on the wrapper
                // built for this request.
                currentAd = new AdmobInterstitialWrapper(mContext, mSid, ad);
                currentAd.setMobulaAdListener(mAdDataCallBack);
                // onSuccess caches the wrapper and counts it toward the batch before the load is
                // reported to stats and the channel.
                loadCallback.onSuccess(200, currentAd);
                LogHelper.d(TAG, "拉取AdmobInterstitial广告数据成功!, mSID = " + mSid);
                StatsReportHelper.reportLoadResult(mContext, mSid, 200,
                        SystemClock.elapsedRealtime() - mStartTime);
                mHandler.removeMessages(3);
                LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(mChannelCallBack));
                if (mChannelCallBack != null) {
                    mChannelCallBack.loadAdSuccess("admobis", mPriority);
                    LogHelper.d(TAG, "mChannelCallBack: loadAdSuccess ...");
                }
            }

            @Override
            public void onAdOpened() {
                LogHelper.d(TAG, "onAdmobInterstitialClicked: AdmobInterstitialCacheManager onAdmobInterstitialClicked()");
                // Opening is reported as a channel event with the same -1997 value the wrapper
                // uses, while the click itself is reported in onAdLeftApplication.
                AdStatsReporter.reportChannelEvent(mContext, mSid, "admobis", -1997L);
            }

            @Override
            public void onAdLeftApplication() {
                LogHelper.d(TAG, "onAdLeftApplication");
                // currentAd is null if this ad never loaded, so no click is reported then.
                if (currentAd != null) {
                    currentAd.onClicked();
                }
            }
        });
        // The timeout is queued before the request goes out. onAdLoaded and onAdFailedToLoad cancel it.
        Message m = mHandler.obtainMessage();
        m.what = 3;
        mHandler.sendMessageDelayed(m, mTimeout);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        mStartTime = SystemClock.elapsedRealtime();
        loadCallback.onStart();
    }
}
