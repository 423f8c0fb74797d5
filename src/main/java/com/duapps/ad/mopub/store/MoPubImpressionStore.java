package com.duapps.ad.mopub.store;

import android.content.ContentValues;
import android.content.Context;

import com.duapps.ad.mopub.model.MoPubImpressionRecord;

/**
 * Keeps the MoPub ads the user was shown.
 */
public class MoPubImpressionStore {

    private final Context mContext;

    public MoPubImpressionStore(Context context) {
        mContext = context;
    }

    public void save(MoPubImpressionRecord record) {
        if (record == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ad_unit_id", record.adUnitId);
        values.put("click_tracker", record.clickTracker);
        values.put("imp_trackers", record.impTrackers == null ? null : record.impTrackers.toString());
        values.put("time", record.time);
        MoPubRecordDb.getInstance(mContext).getWritableDatabase().insert(MoPubRecordDb.TABLE_IMPRESSION, null, values);
    }
}
