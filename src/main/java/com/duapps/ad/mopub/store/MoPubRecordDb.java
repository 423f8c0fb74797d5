package com.duapps.ad.mopub.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The MoPub records: the ads clicked and the ads shown.
 */
class MoPubRecordDb extends SQLiteOpenHelper {

    static final String TABLE_CLICK = "click";
    static final String TABLE_IMPRESSION = "impression";
    private static MoPubRecordDb sInstance;

    private MoPubRecordDb(Context context) {
        super(context, "mopub_records.db", null, 1);
    }

    static synchronized MoPubRecordDb getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MoPubRecordDb(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CLICK
                + " (_id INTEGER PRIMARY KEY, ad_unit_id TEXT, click_tracker TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_IMPRESSION
                + " (_id INTEGER PRIMARY KEY, ad_unit_id TEXT, click_tracker TEXT, imp_trackers TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
