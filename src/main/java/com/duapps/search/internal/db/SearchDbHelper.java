/*
 * Opens search_record.db at schema version 1. SQLiteOpenHelper calls onCreate only when the file
 * is new, and it makes the record table with an autoincrement _id, the search text and a ts
 * number.
 */
package com.duapps.search.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * search_record.db: the table "record" of past searches that SearchCacheProvider serves.
 */
public class SearchDbHelper extends SQLiteOpenHelper {

    public SearchDbHelper(Context context) {
        super(context, "search_record.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE record (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, ts INTEGER)");
    }

    /**
     * This method is empty, so raising the version above 1 keeps the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
