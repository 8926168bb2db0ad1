/*
 * Owns the SQLite database notice.db with its single announcement_notice table and exposes raw
 * insert and query on it. init must run first: until it creates the shared helper, insert returns
 * -1 and query returns null.
 */
package com.sysato.db.announcement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AnnouncementDb {

    private static NoticeOpenHelper helper;

    private static class NoticeOpenHelper extends SQLiteOpenHelper {

        private NoticeOpenHelper(Context context) {
            // Schema version 1 with no upgrade steps; onCreate runs only when the database file
            // does not exist yet.
            super(context, "notice.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // _id is SQLite's row id, assigned on insert; announcement_id has no unique
            // constraint, so one announcement can be stored in several rows.
            sqLiteDatabase.execSQL("CREATE TABLE announcement_notice (_id INTEGER PRIMARY KEY" +
                    ",announcement_id INTEGER" +
                    ",jump_countdown INTEGER" +
                    ",jump_link TEXT" +
                    ",announcement_content TEXT" +
                    ",announcement_created TEXT" +
                    ",announcement_image TEXT" +
                    ",time_stamp INTEGER" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        }
    }

    public static long insert(ContentValues contentValues) {
        if (helper != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // "_id" is the null-column hack, which SQLite uses only when contentValues is empty.
            return db.insert("announcement_notice", "_id", contentValues);
        }
        return -1L;
    }

    public static Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        if (helper != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            return db.query("announcement_notice", columns, selection, selectionArgs, null, null, orderBy);
        }
        return null;
    }

    public static void init(Context context) {
        // Later calls are ignored, so the helper keeps the first context passed.
        if (helper == null) {
            helper = new NoticeOpenHelper(context);
        }
    }
}
