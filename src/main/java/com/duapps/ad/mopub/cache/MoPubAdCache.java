/*
 * Keeps a pool of MoPub native ad data for one placement, refills it in batches, and hands out
 * wrapped ads on poll. refresh works out how many items the pool lacks, stores that count as
 * pendingCount and posts message 1001 to a main-looper handler. The handler sends one request per
 * missing item and rotates through the configured ids. Each request reports back through
 * requestCallback, and every success, failure or null result bumps completedCount. When
 * completedCount equals pendingCount the batch closes and a new refresh may start; mLock keeps
 * that pair consistent between refresh and the callback.
 */
package com.duapps.ad.mopub.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duapps.ad.AdError;
import com.duapps.ad.base.AdDataSourceManager;
import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.base.Utils;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.mopub.MoPubNativeAd;
import com.duapps.ad.mopub.pool.MoPubDataPool;
import com.duapps.ad.mopub.request.MoPubRequestTask;
import com.duapps.ad.mopub.model.MPData;
import com.duapps.ad.stats.StatsReportHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MoPubAdCache extends AdStrategy {
    private static final String TAG = MoPubAdCache.class.getSimpleName();


    /**
     * Holds the fetched MPData; loadNativeAd drains it through poll, successful requests add to
     * it, and its size decides how many requests a refresh sends.
     */
    private MoPubDataPool dataSource = null;

    /**
     * Target number of items in the pool; zero turns refresh into a no-op.
     */
    private int cacheSize;
    /**
     * Round-robin cursor into the id list; it only grows and carries over between batches, so
     * requests keep spreading over all ids.
     */
    private int nextSourceIndex = 0;
    /**
     * Number of requests in the current batch; zero together with a zero completedCount means no
     * batch is running.
     */
    private int pendingCount = 0;

    /**
     * Finished requests in the current batch, reset to zero once it reaches pendingCount.
     */
    private AtomicInteger completedCount = new AtomicInteger(0);

    private final Lock mLock = new ReentrantLock();

    @Override
    public Object poll() {
        return loadNativeAd();
    }

    public MoPubAdCache(Context context, int position, long cacheDuration, int prefetchSize) {
        super(context, position, cacheDuration);
        this.cacheSize = prefetchSize;
        dataSource = new MoPubDataPool();
    }

    @Override
    public int getCacheSize() {
        return cacheSize;
    }

    @Override
    public void refresh() {
        if (0 == cacheSize) {
            LogHelper.d(TAG, "refresh: cacheSize is zero");
        } else if (isRefreshing || !Utils.checkNetWork(mContext)) {
            LogHelper.d(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
        } else {
            Lock lock = mLock;
            try {
                lock.lock();
                // A batch starts only after the previous one has fully finished. For example,
                // cacheSize 5 and a pool of 2 give count 3, so three requests follow; a full pool
                // gives a count of 0 or less and nothing is posted.
                if (pendingCount == 0 && completedCount.intValue() == 0) {
                    int count = cacheSize - dataSource.size();
                    if (count > 0) {
                        pendingCount = count;

                        // Requests are always issued from the main-looper handler, not from the
                        // caller's thread.
                        Message message = mHandler.obtainMessage();
                        message.what = 1001;
                        mHandler.sendMessage(message);
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }

    public NativeAd loadNativeAd() {
        MPData mpData;

        // 跳过已失效的广告数据
        do {
            // The loop ends at the first valid item, or at null once the pool is empty; each
            // invalid item polled on the way is dropped.
            mpData = dataSource.poll();
        } while (null != mpData && !mpData.isValid());

        LogHelper.d(TAG, "上报获取Mopub广告数据结果");
        // Reported as FAIL when no valid item was found.
        StatsReportHelper.reportPollResult(mContext, mpData == null ? "FAIL" : "OK", mSid);
        if (SharedPrefsUtils.shouldRefreshOnPoll(mContext)) {
            // Refreshing here refills the slot just taken, still subject to the guards inside
            // refresh.
            refresh();
        }
        MoPubNativeAd mopubAd = null;
        if (mpData != null) {
            mopubAd = new MoPubNativeAd(mContext, mpData);
            // Ad events from the wrapper flow back to mAdDataCallBack.
            mopubAd.setMobulaAdListener(mAdDataCallBack);
        }
        return mopubAd;
    }


    @Override
    public int getValidCount() {
        return dataSource.size();
    }

    @Override
    public void clearCache() {
        dataSource.destroy();
    }

    @Override
    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    /**
     * Shared by every request of a batch; each path ends in countFinished so the batch can close.
     */
    private AdLoadCallback<MPData> requestCallback = new AdLoadCallback<MPData>() {

        @Override
        public void onStart() {
            LogHelper.d(TAG, "onStart");
        }

        public void handleSuccess(int successCode, MPData mpData) {
            // A null result still counts toward the batch before returning.
            if (null == mpData) {
                LogHelper.d(TAG, "onSuccess status: " + successCode + ", MPData is null!");
                countFinished();
                return;
            }

            // Drops every queued timeout message, so loadAdTimeout is not reported once a response
            // has arrived.
            mHandler.removeMessages(3);
            LogHelper.d(TAG,"mChannelCallBack: "+String.valueOf(mChannelCallBack));
            if(null != mChannelCallBack){
                mChannelCallBack.loadAdSuccess("mopub", mPriority);
                LogHelper.d(TAG,"mChannelCallBack: loadAdSuccess ...");
            }
            LogHelper.d(TAG, "onSuccess status: " + successCode + ", MPData:" + mpData);
            dataSource.add(mpData);
            hasError = false;
            countFinished();
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            mHandler.removeMessages(3);
            LogHelper.i(TAG, "onFail status:" + errorCode + ", msg: " + errorMsg);
            hasError = true;
            LogHelper.d(TAG,"mChannelCallBack: "+String.valueOf(mChannelCallBack));
            if(null != mChannelCallBack){
                mChannelCallBack.loadAdError("mopub", mPriority);
                LogHelper.d(TAG,"mChannelCallBack: loadAdError ...");
            }

            countFinished();
        }

        private void countFinished() {
            mLock.lock();
            try {
                // Runs under mLock so refresh never sees a half-reset pair. With pendingCount 3,
                // the third finish makes the count 3, which clears isRefreshing and both counters.
                if (completedCount.incrementAndGet() == pendingCount) {
                    isRefreshing = false;
                    pendingCount = 0;
                    completedCount.set(0);
                }
            } finally {
                mLock.unlock();
            }
        }

        @Override
        public void onSuccess(int successCode, MPData mpData) {
            handleSuccess(successCode, mpData);
        }
    };

    private void requestAd(String placementID) {
        requestCallback.onStart();
        // When offline the request fails at once through the callback, so it still counts toward
        // the batch.
        if (!Utils.checkNetWork(mContext)) {
            requestCallback.onFail(AdError.NETWORK_ERROR.getErrorCode(), AdError.NETWORK_ERROR.getErrorMessage());
            LogHelper.d(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            return;
        }

        // 加载超时检测
        Message message = mHandler.obtainMessage();
        // The timeout is armed before the request; a response removes it in the callback,
        // otherwise case 3 fires after mTimeout.
        message.what = 3;
        mHandler.sendMessageDelayed(message, mTimeout);

        Runnable requestTask = new MoPubRequestTask(mContext, placementID, mSid, requestCallback);
        // Runs directly on the calling thread, which is the main thread when called from the
        // handler.
        requestTask.run();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 拉取MoPub广告数据
                case 1001:
                    // Blocks further refresh calls until countFinished clears it.
                    isRefreshing = true;
                    LogHelper.d(TAG, "开始拉取MoPub广告数据");

                    // The loop bound rereads pendingCount on every pass, so resetting it to zero
                    // below also ends the loop.
                    for (int i = 0; i < pendingCount; i++) {

                        List<String> mopubIds = AdDataSourceManager.getInstance(mContext).getMoPubIds(mSid);
                        // With no ids, the batch is abandoned and the counters are reset so a
                        // later refresh can try again, and the channel is told of the error.
                        if (null == mopubIds || mopubIds.size() == 0) {
                            pendingCount = 0;
                            isRefreshing = false;
                            hasError = true;
                            completedCount.set(0);
                            LogHelper.d(TAG,"mChannelCallBack: "+String.valueOf(mChannelCallBack));
                            if(null != mChannelCallBack){
                                mChannelCallBack.loadAdError("mopub", mPriority);
                                LogHelper.d(TAG,"mChannelCallBack: loadAdError ...");
                            }
                            break;
                        }
                        // Example: with two ids and nextSourceIndex 4, three requests use ids 0, 1
                        // and 0, leaving the cursor at 7.
                        String mopubId = mopubIds.get(nextSourceIndex++ % mopubIds.size());
                        LogHelper.d(TAG, "MoPubDataSource  mopubId = " + mopubId);
                        requestAd(mopubId);

                    }
                    break;
                // 加载超时
                case 3:
                    // Only notifies the channel; the batch counters are left to the request's own
                    // callback.
                    LogHelper.d(TAG,"mChannelCallBack: "+String.valueOf(mChannelCallBack));
                    if(null != mChannelCallBack){
                        mChannelCallBack.loadAdTimeout("mopub", mPriority);
                        LogHelper.d(TAG,"mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
            }
        }
    };

}
