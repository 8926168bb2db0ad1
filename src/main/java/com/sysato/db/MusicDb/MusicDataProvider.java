/*
 * Exposes two SQLite tables, a download list and a local music list, through the Android content
 * provider interface. Each CRUD method maps the incoming URI through the shared UriMatcher to a
 * code of 0 or 1. That code indexes both tableNames and contentUris, so the arrays must stay in
 * the same order. The static DatabaseHelper is built in onCreate and then used by every CRUD
 * method, so those calls rely on onCreate having run first. Only insert sends a change
 * notification; update and delete just return the number of affected rows.
 */
package com.sysato.db.MusicDb;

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

public class MusicDataProvider extends ContentProvider {
    private static final String tag = MusicDataProvider.class.getName();
    /**
     * Held in a static field, so every instance of this provider in the process shares the helper
     * last assigned in onCreate.
     */
    private static DatabaseHelper dbHelper;

    /**
     * Indexed by the match code; entry i must name the same table as tableNames[i] so insert
     * builds the right row URI.
     */
    public static final Uri[] contentUris = new Uri[]{
        Uri.parse("content://com.sysato.tv.songdataprovides/song_download"),
        Uri.parse("content://com.sysato.tv.songdataprovides/local_musics")
    };
    private static final String[] tableNames = new String[]{"song_download", "local_musics"};
    /**
     * Unrecognised URIs match as NO_MATCH (-1), which the range checks in each CRUD method reject.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Codes 0 and 1 double as array indexes into tableNames and contentUris.
        uriMatcher.addURI("com.sysato.tv.songdataprovides", tableNames[0], 0);
        uriMatcher.addURI("com.sysato.tv.songdataprovides", tableNames[1], 1);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = uriMatcher.match(uri);
        // Rejects NO_MATCH and any code outside the table arrays before they are indexed.
        if (code < 0 || code >= tableNames.length) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null selection deletes every row of the table; the result is the number of rows
        // removed.
        int count = db.delete(tableNames[code], selection, selectionArgs);
        return count;
    }

    /**
     * Both results are directory types because only table-level paths are registered; a URI with a
     * row id appended does not match and throws.
     */
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case 0:
            return "vnd.android.cursor.dir/vnd.sysato.android.song_download";
        case 1:
            return "vnd.android.cursor.dir/vnd.sysato.android.local_song";
        }
        throw new IllegalArgumentException("Unknown URI:" + uri);
    }

    public Uri insert(Uri uri, ContentValues values) {
        int code = uriMatcher.match(uri);
        if (code < 0 || code >= tableNames.length) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Passing _id as the null-column hack lets an empty ContentValues still insert a row;
        // SQLite reports failure as -1.
        long rowID = db.insert(tableNames[code], "_id", values);
        if (rowID >= 0) {
            // For example, row 7 of song_download gives the song_download content URI with /7
            // appended, and observers of that URI are notified.
            Uri id2c = ContentUris.withAppendedId(contentUris[code], rowID);
            getContext().getContentResolver().notifyChange(id2c, null);
            return id2c;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    public boolean onCreate() {
        Context context = getContext();
        // Constructing the helper does not open song.db; the file and both tables are created on
        // the first getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper(context);
        return false;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = uriMatcher.match(uri);
        if (code < 0 || code >= tableNames.length) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No grouping or having clause is applied; the caller owns the returned cursor and must
        // close it.
        Cursor cursor = db.query(tableNames[code], projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = uriMatcher.match(uri);
        if (code < 0 || code >= tableNames.length) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of rows changed, and no change notification is sent.
        int count = db.update(tableNames[code], values, selection, selectionArgs);
        return count;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Version 1 of song.db; raising this number makes the framework call onUpgrade on an
            // existing file.
            super(context, "song.db", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
            StringBuilder buffer = new StringBuilder();
            // song_download tracks each song's download: bitrate, local path, suffix, status code,
            // and finished and current sizes.
            buffer.append("CREATE TABLE ").append(MusicDataProvider.tableNames[0]);
            buffer.append(" (_id INTEGER PRIMARY KEY,");
            buffer.append("song_id TEXT,");
            buffer.append("song_title TEXT,");
            buffer.append("bitrate INTEGER,");
            buffer.append("local_path TEXT,");
            buffer.append("suffix TEXT,");
            buffer.append("status INTEGER,");
            buffer.append("finish_size LONG,");
            buffer.append("current_size LONG,");
            buffer.append("timestamp LONG");
            buffer.append(");");
            db.execSQL(buffer.toString());

            // Clears the builder so the second statement does not carry over the first table's
            // text.
            buffer.setLength(0);
            buffer.append("CREATE TABLE ").append(MusicDataProvider.tableNames[1]);
            buffer.append(" (_id INTEGER PRIMARY KEY,");
            buffer.append("song_id TEXT,");
            buffer.append("music_name TEXT,");
            buffer.append("music_name_letter TEXT,");
            buffer.append("bitrate INTEGER,");
            buffer.append("path TEXT,");
            buffer.append("artist_id TEXT,");
            buffer.append("artist_name TEXT,");
            buffer.append("artist_name_letter TEXT,");
            buffer.append("album_id TEXT,");
            buffer.append("album_name_letter TEXT,");
            buffer.append("album_name TEXT");
            buffer.append(");");
            db.execSQL(buffer.toString());
        }

        /**
         * When the old version is 1 the stored version is set to the new one, and the table
         * creation statements are then run again for any old version.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            switch (oldVersion) {
            case 1:
                db.setVersion(newVersion);
                break;
            }
            onCreate(db);
        }
    }
}
