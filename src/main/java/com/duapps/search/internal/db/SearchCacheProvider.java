/*
 * Exposes one SQLite table, "record", through a content provider at the path "searchRecord" under
 * the authority made from the package name plus ".SearchCacheProvider". onCreate builds the
 * UriMatcher and the static URIs. Each query, insert, update and delete maps the URI to a table
 * code, takes that table's lock, opens the database lazily through SearchDbHelper and forwards the
 * call. getContentUri lets clients build the same URI without the provider, so both sides must
 * agree on code 8 and the path string.
 */
package com.duapps.search.internal.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public final class SearchCacheProvider extends ContentProvider {
    /**
     * A single process-wide monitor, shared by every provider instance, that serializes each
     * database call on the record table.
     */
    private static final Object lock = new Object();
    /**
     * Static and assigned only in init, which onCreate calls; getTableId and getType read it.
     */
    private static UriMatcher uriMatcher;
    /**
     * Written by createUriMatcher and, while still null, by getContentUri; both derive the same
     * value from the package name, so whichever runs first gives the same result.
     */
    private static Uri AUTHORITY_URI;
    private static Uri searchRecordUri;
    private Context mContext;
    private SearchDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        mContext = getContext();
        init(mContext);
        return true;
    }

    private void init(Context context) {
        final String authority = context.getPackageName() + ".SearchCacheProvider";
        uriMatcher = createUriMatcher(authority);
    }

    private static UriMatcher createUriMatcher(String authority) {
        AUTHORITY_URI = Uri.parse("content://" + authority);
        searchRecordUri = Uri.withAppendedPath(AUTHORITY_URI, "searchRecord");
        UriMatcher newUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        newUriMatcher.addURI(authority, "searchRecord", 8);
        return newUriMatcher;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int matcherId = getTableId(uri);
        Cursor result = null;
        // With only code 8 registered, this range check admits just 8; an unmatched URI yields a
        // null cursor.
        if (matcherId > 0 && matcherId <= 9) {
            synchronized (getLock(matcherId)) {
                // groupBy and having are null, and the caller's sortOrder goes straight into the
                // SQL, which is how SearchRecordStore appends its LIMIT clauses.
                result = getDatabase(getContext(), matcherId).query(getTableName(matcherId), projection, selection,
                        selectionArgs, null, null, sortOrder);
            }
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        int matchCode = uriMatcher.match(uri);
        switch (matchCode) {
            case 8:
                type = "vnd.android.cursor.dir/searchRecord";
                break;
            default:
                type = "vnd.android.cursor.dir/unkown";
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int matcherId = getTableId(uri);
        if (matcherId > 0 && matcherId <= 9) {
            synchronized (getLock(matcherId)) {
                // The new row id from SQLiteDatabase.insert is not returned; the caller gets back
                // the URI it passed in, or null when it did not match.
                getDatabase(getContext(), matcherId).insert(getTableName(matcherId), null, values);
            }
        } else {
            uri = null;
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int matcherId = getTableId(uri);
        // -1 marks an unmatched URI, which is distinct from 0 rows deleted.
        int result = -1;
        if (matcherId > 0 && matcherId <= 9) {
            synchronized (getLock(matcherId)) {
                result = getDatabase(getContext(), matcherId).delete(getTableName(matcherId), selection, selectionArgs);
            }
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int matcherId = getTableId(uri);
        // Same -1 convention as delete for an unmatched URI.
        int result = -1;
        if (matcherId > 0 && matcherId <= 9) {
            synchronized (getLock(matcherId)) {
                result = getDatabase(getContext(), matcherId).update(getTableName(matcherId), values, selection,
                        selectionArgs);
            }
        }
        return result;
    }

    private int getTableId(Uri uri) {
        // The reference comparison with Uri.EMPTY works because getContentUri returns that same
        // constant for an unknown table id; both cases map to -1, below the range the callers
        // accept.
        if (uri == null || Uri.EMPTY == uri) {
            return -1;
        }
        return uriMatcher.match(uri);
    }

    private SQLiteDatabase getDatabase(Context context, int id) {
        SQLiteDatabase db = null;
        switch (id) {
            case 8:
                // The helper is created once per provider instance and reused, holding the context
                // passed on first use.
                if (dbHelper == null) {
                    dbHelper = new SearchDbHelper(context);
                }
                try {
                    db = dbHelper.getWritableDatabase();
                } catch (Exception e) {
                    // Recreate the database if it cannot be opened
                    context.deleteDatabase("search_record.db");
                    // A second failure here is not caught and propagates out of the calling query,
                    // insert, update or delete.
                    db = dbHelper.getWritableDatabase();
                }
                break;
        }
        return db;
    }

    private String getTableName(int id) {
        String tableName = null;
        switch (id) {
            case 8:
                // Table name for code 8; any other code yields null.
                tableName = "record";
        }
        return tableName;
    }

    private Object getLock(int id) {
        Object lockObj = null;
        switch (id) {
            case 8:
                // Every id other than 8 gets null; callers reach this only after their range
                // check, which admits just 8.
                lockObj = lock;
                break;

        }
        return lockObj;
    }

    /**
     * Works before the provider's onCreate has run in this process, because it lazily builds the
     * same authority URI from the context's package name. Returns searchRecordUri for table id 8
     * and Uri.EMPTY for anything else, which the provider treats as unmatched.
     */
    public static Uri getContentUri(Context context, int tableId) {
        Uri uri = Uri.EMPTY;
        if (AUTHORITY_URI == null) {
            final String authority = context.getPackageName() + ".SearchCacheProvider";
            AUTHORITY_URI = Uri.parse("content://" + authority);
        }

        if (searchRecordUri == null) {
            searchRecordUri = Uri.withAppendedPath(AUTHORITY_URI, "searchRecord");
        }

        switch (tableId) {
            case 8:
                uri = searchRecordUri;
                break;
        }
        return uri;
    }
}
