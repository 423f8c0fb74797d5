/*
 * Keeps a cache of preloaded banner views filled to a target size and serves them to callers.
 * refresh works out how many valid banners are missing and posts a load message to a main-looper
 * handler. That handler starts one load per missing slot, rotating through the configured ad unit
 * ids. Each load reports back through a shared callback that adds the banner to the cache and
 * counts completions; when completions reach the pending count, the batch state resets so the next
 * refresh can start. Per-load timeouts and results are also forwarded to the channel callback.
 */
package com.duapps.ad.cache;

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
import com.duapps.ad.stats.StatsReportHelper;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * a manager to load mopub banner in cache
 */
public class MopubBannerManager extends AdStrategy {
    private static final String TAG = MopubBannerManager.class.getSimpleName();

    /**
     * Message codes for the main-looper handler: the timeout message is posted once per load, and
     * the load message starts a batch.
     */
    private static final int MSG_CHANNEL_TIMEOUT = 3;
    private static final int MSG_LOAD_AD = 1001;

    @Override
    public Object poll() {
        return pollAd();
    }

    // cache for MopubBannerWrapper
    private BannerCache mCache = null;

    // timestamp for start to load mopub banner
    private long mStartTime;

    /**
     * cacheSize is the number of valid banners refresh tries to keep; a size of zero makes refresh
     * return at once.
     */
    public MopubBannerManager(Context context, int position, long timeout, int cacheSize) {
        super(context, position, timeout);
        this.mCacheSize = cacheSize;
        mCache = new BannerCache();
    }

    // 缓存大小
    private int mCacheSize;

    @Override
    public int getCacheSize() {
        return mCacheSize;
    }

    /**
     * 轮转序号
     */
    private int mRotateIndex = 0;

    /**
     * 待加载的广告个数
     */
    private int mPendingCount = 0;

    /**
     * 完成的加载广告个数
     */
    private AtomicInteger mCompletedCount = new AtomicInteger(0);

    /**
     * Guards mPendingCount and mCompletedCount across threads.
     */
    private final Lock mCountLock = new ReentrantLock();

    @Override
    public void refresh() {
        if (mCacheSize == 0) {
            LogHelper.d(TAG, "refresh: cacheSize is zero");
            return;
        }
        // Skips while a batch is loading or no network is available; the handler sets isRefreshing
        // when a batch starts, and the last load of the batch clears it.
        if (isRefreshing || !Utils.checkNetWork(mContext)) {
            LogHelper.d(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
        } else {
            Lock lock = mCountLock;
            try {
                lock.lock();
                // A new batch starts only when no earlier batch is outstanding. Example: cache
                // size 5 with 2 valid banners gives count 3, so three loads are queued; with 5 or
                // more valid banners nothing is queued.
                if (mPendingCount == 0 && mCompletedCount.intValue() == 0) {
                    int count = mCacheSize - mCache.countValid();
                    if (count <= 0) {
                        return;
                    }
                    mPendingCount = count;
                    // Loading is handed to the main-looper handler, so the banner views are
                    // created on the main thread whatever thread called refresh.
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_LOAD_AD;
                    mHandler.sendMessage(msg);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * 请求广告数据回调
     */
    private AdLoadCallback<MopubBannerWrapper> mLoadCallback = new AdLoadCallback<MopubBannerWrapper>() {
        @Override
        public void onSuccess(int statusCode, MopubBannerWrapper wrapper) {
            if (wrapper == null) {
                LogHelper.d(TAG, "onSuccess status: " + statusCode + ", MopubBannerWrapper is null!");
            } else {
                LogHelper.d(TAG, "onSuccess status: " + statusCode + ", MopubBannerWrapper: " + wrapper);
                mCache.add(wrapper);
                hasError = false;
                Lock lock = mCountLock;
                try {
                    lock.lock();
                    // Successes and failures share one counter; the load that brings it up to
                    // mPendingCount ends the batch. It clears isRefreshing and zeroes both counts
                    // so refresh can start another batch.
                    if (mCompletedCount.incrementAndGet() == mPendingCount) {
                        isRefreshing = false;
                        mPendingCount = 0;
                        mCompletedCount.set(0);
                    }
                } finally {
                    lock.unlock();
                }
            }
        }

        @Override
        public void onFail(int statusCode, String errorMsg) {
            LogHelper.i(TAG, "onFail status:" + statusCode + ", msg: " + errorMsg);
            // Failures count as completed loads too, so a batch still finishes when some or all of
            // its loads fail.
            hasError = true;
            Lock lock = mCountLock;
            try {
                lock.lock();
                if (mCompletedCount.incrementAndGet() == mPendingCount) {
                    isRefreshing = false;
                    mPendingCount = 0;
                    mCompletedCount.set(0);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onStart() {
            LogHelper.d(TAG, "onStart");
        }
    };

    /**
     * 广告加载与超时控制器
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            switch (what) {
                // Posted once per load with a delay of mTimeout; unless a successful load removed
                // it first, the channel callback is told the load timed out.
                case MSG_CHANNEL_TIMEOUT: {
                    LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(mChannelCallBack));
                    if (mChannelCallBack != null) {
                        mChannelCallBack.loadAdTimeout("mopubb", mPriority);
                        LogHelper.d(TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
                }

                case MSG_LOAD_AD: {
                    isRefreshing = true;
                    // One iteration per pending load, with the ad unit id list fetched again for
                    // the current mSid on each pass.
                    for (int i = 0; i < mPendingCount; i++) {
                        List<String> adUnitArray = AdDataSourceManager.getInstance(mContext).getAdUnitIds(mSid);
                        // With no ad unit ids the whole batch is abandoned: counts and
                        // isRefreshing are reset and an error goes to the channel. The break then
                        // leaves the loop without starting any further loads.
                        if (adUnitArray == null || adUnitArray.size() == 0) {
                            mPendingCount = 0;
                            isRefreshing = false;
                            hasError = true;
                            mCompletedCount.set(0);

                            LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(mChannelCallBack));
                            if (mChannelCallBack != null) {
                                mChannelCallBack.loadAdError("mopubb", mPriority);
                                LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
                            }
                            break;
                        }
                        LogHelper.d(TAG, "\u5f00\u59cb\u62c9\u53d6MoPubBanner \u5e7f\u544a\u6570\u636e SID = " + mSid);
                        // mRotateIndex keeps growing across batches, so loads cycle through the
                        // ids. With three ids and mRotateIndex at 4, the id at index 1 is used and
                        // the index becomes 5.
                        String adUnitId = adUnitArray.get(mRotateIndex++ % adUnitArray.size());
                        LogHelper.d(TAG, "MoPubBanner DataSource  mopubId = " + adUnitId);
                        loadBanner(adUnitId);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Takes banners from the front of the cache, discarding expired ones, until a valid one is
     * found or the cache is empty, in which case null is returned. The outcome is reported as OK
     * or FAIL. When the preference allows it, a refresh follows to top the cache back up.
     */
    public NativeAd pollAd() {
        MopubBannerWrapper banner;
        do {
            banner = mCache.take();
        } while (banner != null && !banner.isValid()); // ignore invalid one

        LogHelper.d(TAG, "\u4e0a\u62a5\u83b7\u53d6MopubBanner\u5e7f\u544a\u6570\u636e\u7ed3\u679c SID = " + mSid);
        StatsReportHelper.reportPollResult(mContext, banner == null ? "FAIL" : "OK", mSid);
        if (SharedPrefsUtils.shouldRefreshOnPoll(mContext)) {
            refresh();
        }
        return banner;
    }

    /**
     * Counting also removes expired banners from the cache.
     */
    @Override
    public int getValidCount() {
        return mCache.countValid();
    }

    @Override
    public void clearCache() {
        mCache.destroy();
    }

    /**
     * Starts one asynchronous banner load for the given ad unit id, and the listener delivers the
     * result later. Without a network it fails at once through the shared callback, so the batch
     * still counts this load.
     */
    private void loadBanner(final String mopubId) {
        mLoadCallback.onStart();
        if (!Utils.checkNetWork(mContext)) {
            mLoadCallback.onFail(AdError.NETWORK_ERROR.getErrorCode(), AdError.NETWORK_ERROR.getErrorMessage());
            LogHelper.d(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            return;
        }
        // create MopubView
        final MoPubView moPubView = new MoPubView(mContext);
        // disable auto refresh
        moPubView.setAutorefreshEnabled(false);
        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            // Set when the banner loads, so that later clicks on this view reach the wrapper the
            // cache handed out.
            private MopubBannerWrapper wrapper = null;

            @Override
            public void onBannerLoaded(MoPubView mopubView) {
                if (mopubView == null) {
                    LogHelper.d(TAG, "\u62c9\u53d6MopubBanner\u5e7f\u544a\u6570\u636e\u5931\u8d25, MopubView is NULL!, mSID = " + mSid);
                    StatsReportHelper.reportLoadResult(mContext, mSid, 2001, SystemClock.elapsedRealtime() - mStartTime);
                    mLoadCallback.onFail(AdError.UNKNOW_ERROR.getErrorCode(), AdError.UNKNOW_ERROR.getErrorMessage());
                } else {
                    // A loaded view that already has a parent is ignored: no wrapper is made and
                    // nothing is reported.
                    if (mopubView.getParent() != null) {
                        return;
                    }
                    // The wrapper receives mSid as its position and the shared data callback as
                    // its listener, and it is cached before success is reported.
                    wrapper = new MopubBannerWrapper(mContext, mSid, mopubView);
                    wrapper.setMobulaAdListener(mAdDataCallBack);
                    mLoadCallback.onSuccess(200, wrapper);
                    LogHelper.d(TAG, "\u62c9\u53d6MopubBanner\u5e7f\u544a\u6570\u636e\u6210\u529f!, mSID = " + mSid);
                    StatsReportHelper.reportLoadResult(mContext, mSid, 200, SystemClock.elapsedRealtime() - mStartTime);

                    // Cancels pending timeout messages so the channel sees this success rather
                    // than a later timeout.
                    mHandler.removeMessages(MSG_CHANNEL_TIMEOUT);
                    LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(mChannelCallBack));
                    if (mChannelCallBack != null) {
                        mChannelCallBack.loadAdSuccess("mopubb", mPriority);
                        LogHelper.d(TAG, "mChannelCallBack: loadAdSuccess ...");
                    }
                }
            }

            @Override
            public void onBannerFailed(MoPubView mopubView, MoPubErrorCode moPubErrorCode) {
                LogHelper.d(TAG, "\u62c9\u53d6MopubBanner\u5e7f\u544a\u6570\u636e\u5931\u8d25!, mSID = " + mSid);
                StatsReportHelper.reportLoadResult(mContext, mSid, 2001, SystemClock.elapsedRealtime() - mStartTime);
                mLoadCallback.onFail(1001, (moPubErrorCode == null ? AdError.UNKNOW_ERROR.getErrorMessage() : moPubErrorCode.toString()));
                LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(mChannelCallBack));
                if (mChannelCallBack != null) {
                    mChannelCallBack.loadAdError("mopubb", mPriority);
                    LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
                }
            }

            @Override
            public void onBannerClicked(MoPubView mopubView) {
                LogHelper.d(TAG, "##### onBannerClicked: MopubBannerCacheManager onBannerClicked()");
                if (wrapper != null) {
                    wrapper.onClicked();
                }
            }

            @Override
            public void onBannerExpanded(MoPubView mopubView) {
                LogHelper.d(TAG, "##### onBannerExpanded: MopubBannerCacheManager onBannerExpanded()");
            }

            @Override
            public void onBannerCollapsed(MoPubView mopubView) {
                LogHelper.d(TAG, "##### onBannerExpanded: MopubBannerCacheManager onBannerCollapsed()");
            }
        });
        // The timeout is armed before loadAd runs. mStartTime is shared by all loads and
        // overwritten by each new request, so reported durations measure from the most recent
        // request.
        final Message message = mHandler.obtainMessage();
        message.what = MSG_CHANNEL_TIMEOUT;
        mHandler.sendMessageDelayed(message, mTimeout);
        moPubView.setAdUnitId(mopubId);
        moPubView.loadAd();
        mStartTime = SystemClock.elapsedRealtime();
        mLoadCallback.onStart();
    }

    /**
     * Takes effect on the next refresh, which compares the new size with the valid count.
     */
    @Override
    public void setCacheSize(int cacheSize) {
        mCacheSize = cacheSize;
    }
}
