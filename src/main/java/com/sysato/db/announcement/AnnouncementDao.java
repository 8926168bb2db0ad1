/*
 * Stores and reads announcement records through AnnouncementDb, converting between the API model
 * and table rows. save flattens the images array into one semicolon-joined string and stamps the
 * row with the current time in seconds. getAll reverses both steps, splitting the string back and
 * returning rows newest saved first. save stores a new row on every call, so exists lets a caller
 * check an id beforehand.
 */
package com.sysato.db.announcement;

import android.content.ContentValues;
import android.database.Cursor;

import com.sysato.tv.models.api.ApiPageAnnouncementResult;

import java.util.ArrayList;

/**
 * 公告
 */
public class AnnouncementDao {

    /**
     * Each element is followed by a semicolon, so ["a","b"] becomes "a;b;"; a null or empty array
     * gives "" with no separator.
     */
    private static String joinArray(String[] sourceArray) {
        String joined = "";
        if (sourceArray != null && sourceArray.length > 0) {
            StringBuffer buffer = new StringBuffer();
            for (String source : sourceArray) {
                buffer.append(source).append(";");
            }
            joined = buffer.toString();
        }
        return joined;
    }

    /**
     * Java's split drops trailing empty strings, so "a;b;" from joinArray comes back as ["a","b"].
     */
    private static String[] splitArray(String sourceString) {
        return sourceString.split(";");
    }

    public static ArrayList<ApiPageAnnouncementResult.Announcement> getAll() {
        // Largest time_stamp first, so the most recent save is at index 0.
        Cursor cursor = AnnouncementDb.query(null, null, null, "time_stamp DESC");
        ArrayList<ApiPageAnnouncementResult.Announcement> list = null;
        // A null cursor, which AnnouncementDb returns before init, makes this method return null
        // rather than an empty list.
        if (cursor != null) {
            int count = cursor.getCount();
            list = new ArrayList<>();
            cursor.moveToFirst();
            for (int i = 0; i < count; ++i) {
                ApiPageAnnouncementResult.Announcement announcement = new ApiPageAnnouncementResult.Announcement();
                announcement.id = cursor.getInt(cursor.getColumnIndex("announcement_id"));
                announcement.jumpCountdown = cursor.getInt(cursor.getColumnIndex("jump_countdown"));
                announcement.jumpLink = cursor.getString(cursor.getColumnIndex("jump_link"));
                announcement.content = cursor.getString(cursor.getColumnIndex("announcement_content"));
                announcement.created = cursor.getString(cursor.getColumnIndex("announcement_created"));
                announcement.images = splitArray(cursor.getString(cursor.getColumnIndex("announcement_image")));
                list.add(i, announcement);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 该公告是否已存在
     */
    public static boolean exists(int announcementId) {
        // Only the id column is fetched; any matching row, even one of several duplicates, makes
        // this true.
        Cursor cursor = AnnouncementDb.query(new String[]{"announcement_id"}, "announcement_id=" + announcementId, null, null);
        boolean flag = (cursor != null) && (cursor.getCount() > 0);
        if (cursor != null) {
            cursor.close();
        }
        return flag;
    }

    public static void save(ApiPageAnnouncementResult.Announcement mAnnouncement) {
        if (mAnnouncement != null) {
            ContentValues values = new ContentValues();
            values.put("announcement_id", mAnnouncement.id);
            values.put("jump_countdown", mAnnouncement.jumpCountdown);
            values.put("jump_link", mAnnouncement.jumpLink);
            values.put("announcement_content", mAnnouncement.content);
            values.put("announcement_created", mAnnouncement.created);
            values.put("announcement_image", joinArray(mAnnouncement.images));
            // Seconds since the epoch; getAll sorts on this value, so later saves are listed
            // first.
            values.put("time_stamp", System.currentTimeMillis() / 1000);
            AnnouncementDb.insert(values);
        }
    }
}
