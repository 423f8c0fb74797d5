/*
 * Keeps at most one BuzzAd built from the latest trending load and hands it out through poll.
 * refresh returns early while a load is running or a valid ad is cached; otherwise it creates a
 * new loader and requests buzzCount items through requestAds. The callback either replaces the
 * cache with one ad on success or sets hasError on failure. Both paths clear isRefreshing and
 * report the load time measured from startTime. The callback, poll, getValidCount and clearCache
 * all lock on buzzAds.
 */
package com.duapps.ad.buzz;

import android.content.Context;
import android.os.SystemClock;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.search.SearchHelper;
import com.duapps.ad.stats.StatsReportHelper;
import com.yahoo.search.android.trending.b.a_2.a_3;
import com.yahoo.search.android.trending.view.a_2;
import com.yahoo.search.android.trending.view.b;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BuzzAdCache extends AdStrategy {
    private static final String TAG = BuzzAdCache.class.getSimpleName();
    private final List<BuzzAd> buzzAds = new LinkedList<>();
    private b trendingLoader;
    // 记录加载请求后的初始时间
    private long startTime;

    // 加载监听
    private a_2 loadCallback = new a_2() {

        @Override
        public void b(ArrayList<TextView> paramArrayList) {
            LogHelper.d(TAG,"paramArrayList size : " + paramArrayList.size());
            synchronized (buzzAds) {
                // The whole list is replaced, so the cache never holds more than this one ad
                // wrapping every returned view.
                buzzAds.clear();
                BuzzAd ad = new BuzzAd(mContext,paramArrayList,mSid);
                buzzAds.add(ad);
            }
            // Success is reported with code 1; failures pass their own code.
            reportResult(1);
        }

        @Override
        public void f(int paramInt, String paramString) {
            hasError = true;
            reportResult(paramInt);
        }

        private void reportResult(int code) {
            // Without clearing this flag, every later refresh would return at its first check.
            isRefreshing = false;
            StatsReportHelper.reportLoadResult(mContext, mSid, code, SystemClock.elapsedRealtime() - startTime);
            LogHelper.d(TAG, "Refresh result: code = " + code);
        }
    };

    /**
     * Sent as the request amount by refresh.
     */
    private int buzzCount = 6;
    private String searchKey = SearchHelper.getSearchKey(mContext);

    public BuzzAdCache(Context context, int slotId, long interval) {
        super(context, slotId, interval);
        LogHelper.d(TAG, "mSearchBuzzCount " + this.mSid + " : " + buzzCount );
    }

    private void requestAds(int amount) {
        // Does nothing without a loader; refresh always creates one first.
        if (trendingLoader != null) {
            a_3 builder = new a_3(searchKey,"default");
            builder.iJ(amount);
            int iconWidthHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.yahoo_search_buzz_icon_size);
            // The same pixel size is used for both dimensions.
            builder.aY(iconWidthHeight, iconWidthHeight);
            builder.lk(Integer.toString(mSid));
            // Set just before the load starts, so the reported duration covers only the load.
            startTime = SystemClock.elapsedRealtime();
            trendingLoader.a(mContext, loadCallback, builder.ahS());
        }
    }

    @Override
    public void refresh() {
        if (isRefreshing) {
            return;
        }

        // getValidCount also drops expired or null entries, so this check prunes the cache.
        int validCount = getValidCount();
        if (validCount > 0) {
            LogHelper.d(TAG, "buzz validAdCount is" + validCount);
            return;
        }
        LogHelper.d(TAG," is refreshing ");
        isRefreshing = true;
        hasRequested = true;

        // Each refresh uses a fresh loader.
        trendingLoader = new b();

        requestAds(buzzCount);
    }

    @Override
    public Object poll() {
        BuzzAd ad = null;
        synchronized (buzzAds) {
            // Expired entries are removed and destroyed and the loop moves on. For example, a list
            // holding only an expired ad ends with null and a FAIL report.
            while (buzzAds.size() > 0) {
                ad = buzzAds.remove(0);
                if (ad != null) {
                    if (ad.isValid()) {
                        break;
                    } else {
                        ad.destroy();
                        ad = null;
                    }
                }
            }
        }
        StatsReportHelper.reportPollResult(mContext, (ad == null) ? "FAIL" : "OK", mSid);
        // The returned ad has already been removed, so this refresh usually finds no valid ad and
        // starts a new load.
        if (SharedPrefsUtils.shouldRefreshOnPoll(mContext)) {
            refresh();
        }
        return ad;
    }

    @Override
    public int getValidCount() {
        synchronized (buzzAds) {
            int count = 0;
            Iterator<BuzzAd> it = buzzAds.iterator();
            while (it.hasNext()) {
                BuzzAd ad = it.next();
                // Counting and pruning happen in one pass under the lock.
                if (ad == null || !ad.isValid()) {
                    it.remove();
                } else {
                    count++;
                }
            }
            return count;
        }
    }

    @Override
    public int totalCount() {
        // Unlike getValidCount, this includes expired entries and does not lock.
        return buzzAds.size();
    }

    @Override
    public void setCacheSize(int count) {
        // buzz无需实现
    }

    @Override
    public void clearCache() {
        synchronized (buzzAds) {
            buzzAds.clear();
        }
    }
}
