package com.duapps.ad.mopub.store;

import android.content.ContentValues;
import android.content.Context;

import com.duapps.ad.mopub.model.MoPubAdRecord;

/**
 * Keeps the MoPub ads the user clicked.
 */
public class MoPubAdStore {

    private final Context mContext;

    public MoPubAdStore(Context context) {
        mContext = context;
    }

    public void save(MoPubAdRecord record) {
        if (record == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ad_unit_id", record.adUnitId);
        values.put("click_tracker", record.clickTracker);
        values.put("time", record.time);
        MoPubRecordDb.getInstance(mContext).getWritableDatabase().insert(MoPubRecordDb.TABLE_CLICK, null, values);
    }
}
