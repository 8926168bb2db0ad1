/*
 * Provides a single TV favourites table through the ContentProvider interface, backed by the
 * SQLite file tv_favourite.db. The match code from the shared UriMatcher indexes tableNames and
 * contentUris, and every CRUD method uses the static DatabaseHelper. That helper is created lazily
 * by initDbHelper, which onCreate calls and other code in the process may also call. It builds a
 * helper only when none exists, so the first Context passed is the one kept. Insert notifies
 * observers of the new row URI; update and delete do not.
 */
package com.sysato.db.TvDb;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class TvFavouriteProvider extends ContentProvider {
    /**
     * Indexed by the match code, in the same order as tableNames.
     */
    public static final Uri[] contentUris = new Uri[] {
        Uri.parse("content://com.sysato.db.tvdb.tv_favourite_dc/tv_favourite")
    };
    
    private static final String[] tableNames = new String[] {
        "tv_favourite"
    };
    
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Static and shared by every instance; null until initDbHelper runs.
     */
    private static DatabaseHelper dbHelper;

    static {
        // Code 0 is the only registered path; anything else matches as NO_MATCH (-1).
        uriMatcher.addURI("com.sysato.db.tvdb.tv_favourite_dc", tableNames[0], 0);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "tv_favourite.db", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("CREATE TABLE ").append(TvFavouriteProvider.tableNames[0]);
            buffer.append(" (_id INTEGER PRIMARY KEY,");
            buffer.append("program_id INTEGER,");
            buffer.append("tv_name TEXT,");
            // time_stamp is declared INTEGER, so it holds whole numbers such as millisecond times.
            buffer.append("time_stamp INTEGER");
            buffer.append(");");
            db.execSQL(buffer.toString());
        }

        /**
         * Empty, so a version bump changes no schema.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
    
    /**
     * Idempotent: later calls keep the existing helper even when given a different Context.
     */
    public static void initDbHelper(Context context) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = uriMatcher.match(uri);
        // Rejects NO_MATCH and out-of-range codes before the arrays are indexed.
        if (code < 0 || code >= tableNames.length) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null selection deletes every favourite; the result is the number of rows removed.
        int count = db.delete(tableNames[code], selection, selectionArgs);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case 0:
            // A directory type, since only the table path is registered and a row-id URI does not
            // match.
            return "vnd.android.cursor.dir/vnd.sysato.tvbox.tv_favourite";
        }
        throw new IllegalArgumentException("Unknown URI:" + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = uriMatcher.match(uri);
        if (code < 0 || code >= tableNames.length) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Passing _id as the null-column hack allows inserting an empty ContentValues; -1 means
        // the insert failed.
        long rowID = db.insert(tableNames[code], "_id", values);
        if (rowID >= 0) {
            Uri id2c = ContentUris.withAppendedId(contentUris[code], rowID);
            // For example, row 3 gives the tv_favourite URI with /3 appended, and its observers
            // are notified.
            getContext().getContentResolver().notifyChange(id2c, null);
            return id2c;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Uses the lazy initializer, so a helper already created by an earlier initDbHelper call
        // is reused.
        initDbHelper(context);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int code = uriMatcher.match(uri);
        if (code < 0 || code >= tableNames.length) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No grouping or having clause; the caller must close the returned cursor.
        Cursor cursor = db.query(tableNames[code], projection, selection, selectionArgs, null,
                null, sortOrder);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = uriMatcher.match(uri);
        if (code < 0 || code >= tableNames.length) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of rows changed, without a change notification.
        int count = db.update(tableNames[code], values, selection, selectionArgs);
        return count;
    }

}
