/*
 * Copies the ad unit id, click tracker and creation time of an MPData into a MoPubAdRecord, and
 * when run saves that record through a new MoPubAdStore. If either constructor argument is null,
 * both fields stay null.
 */
package com.duapps.ad.mopub.request;

import android.content.Context;

import com.duapps.ad.mopub.model.MPData;
import com.duapps.ad.mopub.model.MoPubAdRecord;
import com.duapps.ad.mopub.store.MoPubAdStore;

/**
 * 保存Mopub广告记录的任务
 */
public class MoPubAdSaveTask implements Runnable {

    private Context mContext = null;
    private MoPubAdRecord adModel = null;

    public MoPubAdSaveTask(Context context, MPData mpData) {

        if (mpData == null || context == null) {
            return;
        }

        mContext = context;
        adModel = new MoPubAdRecord();

        adModel.adUnitId = mpData.adUnitId;
        adModel.clickTracker = mpData.clickTracker;
        adModel.time = mpData.createTime;
    }

    @Override
    public void run() {
        // The store is created on each run from the context captured at construction.
        MoPubAdStore dbMgr = new MoPubAdStore(mContext);

        dbMgr.save(adModel);
    }

}
