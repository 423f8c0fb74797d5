/*
 * Copies the ad unit id, impression trackers, click tracker and creation time of an MPData into a
 * MoPubImpressionRecord, and when run saves it through a new MoPubImpressionStore. With a null
 * context or MPData the constructor returns early and both fields stay null.
 */
package com.duapps.ad.mopub.request;

import android.content.Context;

import com.duapps.ad.mopub.model.MPData;
import com.duapps.ad.mopub.model.MoPubImpressionRecord;
import com.duapps.ad.mopub.store.MoPubImpressionStore;

/**
 * 保存Mopub广告展示记录的任务
 */
public class MoPubImpressionSaveTask implements Runnable {

    private Context mContext = null;
    private MoPubImpressionRecord adModel = null;

    public MoPubImpressionSaveTask(Context context, MPData mpData) {

        if (mpData == null || context == null) {
            return;
        }

        mContext = context;
        adModel = new MoPubImpressionRecord();

        adModel.adUnitId = mpData.adUnitId;

        // The record refers to the same tracker array object as the MPData.
        adModel.impTrackers = mpData.impTrackers;
        adModel.clickTracker = mpData.clickTracker;
        adModel.time = mpData.createTime;
    }

    @Override
    public void run() {
        MoPubImpressionStore impressionMgr = new MoPubImpressionStore(mContext);

        impressionMgr.save(adModel);
    }

}
