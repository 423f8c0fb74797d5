/*
 * Keeps a queue of ad records for one slot, refills it through the ad request client, and hands
 * records out one at a time wrapped in NativeAdWrapper. refresh posts a delayed timeout message
 * and then asks for as many ads as the queue lacks. The load callback filters out installed apps,
 * appends the rest, removes the pending message, and reports success or error to mChannelCallBack.
 * isRefreshing, set in onStart and cleared on every result, stops overlapping requests.
 */
package com.duapps.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.base.Utils;
import com.duapps.ad.base.AdDataUtils;
import com.duapps.ad.base.AdRequestClient;
import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.AdModel;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.stats.StatsReportHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TaboolaCacheManager extends AdStrategy {
    private static final String TAG = TaboolaCacheManager.class.getSimpleName();
    /**
     * Compound operations lock on the list itself, the same monitor the synchronized wrapper uses.
     */
    private final List<AdData> cachedAds = Collections.synchronizedList(new LinkedList<AdData>());
    /**
     * Target queue length; refresh requests the gap between this and the current valid count.
     */
    private int cacheSize;

    @Override
    public Object poll() {
        return pollNativeAd();
    }

    AdLoadCallback<AdModel> cacheLoadCallback = new AdLoadCallback() {
        @Override
        public void onSuccess(int adType, Object obj) {
            handleCacheResult(adType, (AdModel)obj);
        }

        @Override
        public void onStart() {
            LogHelper.i(TAG,"start load cache data--");
            // Blocks further refresh calls until handleCacheResult or onFail clears it.
            isRefreshing = true;
            hasRequested = true;
        }

        public void handleCacheResult(int requestType,AdModel model){
            // Cleared before any branch, so every outcome allows the next refresh.
            isRefreshing = false;
            // 200: 请求成功
            if(requestType == 200 && model != null){
                // 过滤已安装的应用
                List<AdData> adDatas = AdDataUtils.prepareAds(mContext, filterInstalled(model.ads));
                synchronized(cachedAds) {
                    // If filtering leaves nothing, that counts as no fill. The pending timeout
                    // message is removed before the error is reported.
                    if(adDatas.size() <= 0) {
                        StatsReportHelper.reportNoFill(mContext,mSid);
                        mHandler.removeMessages(3);
                        LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(mChannelCallBack));
                        if (mChannelCallBack != null) {
                            mChannelCallBack.loadAdError("taboola", mPriority);
                            LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
                        }
                        return;
                    }
                    // New ads go to the tail while poll takes from the head, so the oldest are
                    // served first.
                    cachedAds.addAll(adDatas);
                    LogHelper.i(TAG,"store data into cache list -- list.size = " + cachedAds.size());
                }
                mHandler.removeMessages(3);
                LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(mChannelCallBack));
                if (mChannelCallBack != null) {
                    mChannelCallBack.loadAdSuccess("taboola",mPriority);
                    LogHelper.d(TAG, "mChannelCallBack: loadAdSuccess ...");
                }
            }else{
                // A non-200 type or a null model is reported the same way as a failed request.
                mHandler.removeMessages(3);
                LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(mChannelCallBack));
                if (mChannelCallBack != null) {
                    mChannelCallBack.loadAdError("taboola",mPriority);
                    LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
                }

            }
        }
        @Override
        public void onFail(int error, String reason) {
            LogHelper.i(TAG,"fail to get cache -"+ reason);
            hasError = true;
            isRefreshing = false;
            mHandler.removeMessages(3);
            LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(mChannelCallBack));
            if (mChannelCallBack != null) {
                mChannelCallBack.loadAdError("taboola",mPriority);
                LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
            }
        }
    };

    public TaboolaCacheManager(Context context, int slotid, long activeTime, int cacheSize) {
        super(context, slotid, activeTime);
        this.cacheSize = cacheSize;
    }

    /**
     * Drops null and invalid heads until a valid one is found. Example: [invalid, A, B] returns A
     * and leaves [B]. Installed apps are not rechecked here.
     */
    public NativeAd pollNativeAd() {
        AdData data = null;
        synchronized(cachedAds){
            while(cachedAds.size() > 0){
                data = cachedAds.remove(0);
                //检查数据，无效则丢弃
                if(data != null && data.isValid()) {
                    break;
                }
                data = null;
            }
        }
        LogHelper.d(TAG, "TaboolaCacheManager poll title-> " + (data !=null ? data.name :"null"));
        // Runs after the removal, so the ad just taken counts as missing.
        if(SharedPrefsUtils.shouldRefreshOnPoll(mContext)){
            refresh();
        }
        // Reports FAIL when no valid ad was found.
        StatsReportHelper.reportPollResult(mContext, data == null?"FAIL":"OK", mSid);

        return data == null ? null : new NativeAdWrapper(mContext,data,mAdDataCallBack);
    }

    @Override
    public int getCacheSize() {
        return cacheSize;
    }

    @Override
    public void refresh() {
        if(!Utils.checkNetWork(mContext)){
            LogHelper.d(TAG,"no net");
            return;
        }
        // getValidCount also prunes the queue. Example: cacheSize 5 with 2 valid requests 3.
        int cacheWorks = getValidCount();
        int needWorks = cacheSize - cacheWorks;
        if(needWorks <= 0){
            LogHelper.d(TAG,"TaboolaCacheManager no need refresh");
            return;
        }
        // Checked only after the network and count checks.
        if (isRefreshing) {
            LogHelper.d(TAG,"TaboolaCacheManager is refreshing!");
            return;
        }

        // 3: 加载超时
        Message msg = mHandler.obtainMessage();
        // Posted before the request starts. It is handled on the main looper as a load timeout
        // after mTimeout.
        msg.what = 3;
        // Posted before the request starts; the load callback removes it when a result arrives.
        mHandler.sendMessageDelayed(msg,mTimeout);
        AdRequestClient.getInstance(mContext).loadAds(mSid,1,cacheLoadCallback,cacheSize - cacheWorks);
    }

    /**
     * 检查已经缓存的广告的有效性，并且从list删除无效广告
     * @return 有效广告数量
     */
    @Override
    public int getValidCount() {
        // Removes null, invalid and already-installed entries while counting the rest.
        int valid = 0;
        synchronized(cachedAds){
            for(Iterator<AdData> iter = cachedAds.iterator();iter.hasNext();){
                AdData data = iter.next();
                if(data == null || !data.isValid()){
                    iter.remove();
                }else{
                    String pkgName = data.pkgName;
                    if(Utils.isAppInstalled(mContext, pkgName)){
                        iter.remove();
                    }else{
                        valid ++;
                    }

                }
            }
        }
        return valid;
    }

    /**
     * Builds a new list and leaves the input unchanged.
     */
    private List<AdData> filterInstalled(List<AdData> list){
        List<AdData> filterList = new ArrayList<>();
        for(AdData data : list){
            if(!Utils.isAppInstalled(mContext,data.pkgName)){
                filterList.add(data);
            }
        }
        return filterList;
    }

    @Override
    public void clearCache() {
        synchronized(cachedAds){
            cachedAds.clear();
        }
    }

    @Override
    public void setCacheSize(int cacheSize){
        // A negative value is ignored and leaves both the size and the timeout unchanged; the
        // timeout is reloaded only here.
        if(cacheSize >=0){
            this.cacheSize = cacheSize;
            mTimeout = SharedPrefsUtils.getLoadTimeout(mContext, mSid);

        }
    }

    /**
     * Runs on the main looper and turns message 3 into loadAdTimeout. It does not clear
     * isRefreshing.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 3:
                                LogHelper.d(TAG, "mChannelCallBack: " + String.valueOf(mChannelCallBack));
                if (mChannelCallBack != null) {
                    mChannelCallBack.loadAdTimeout("taboola",mPriority);
                    LogHelper.d(TAG, "mChannelCallBack: loadAdTimeout ...");
                }
                break;
                default:
                    break;
            }
        }
    };
}
