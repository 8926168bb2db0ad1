/*
 * Reads video details from two caches in turn, and marks or deletes stored videos depending on
 * login state.
 */
package com.sysato.tv.helper;

import android.content.ContentValues;
import android.content.Context;

import com.sysato.db.VideoDb.VideoDao;
import com.sysato.db.VideoDb.VideoDatabase;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.ContentCache;
import com.sysato.tv.util.VideoInfoCache;

public class VideoRepository {
    public static VideoInfo getVideoInfo(Context context, int id) {
        // VideoInfoCache is tried first and ContentCache only on a miss; if both miss, null is
        // returned.
        VideoInfo v = VideoInfoCache.getCachedVideo(id);
        if (v == null) {
            v = ContentCache.getVideoInfo(id);
        }

        return v;
    }

    public static void markVideosDeleted(final Context context) {
        // When logged in, rows not yet marked are flagged deleted and not updated, with a
        // timestamp in seconds. When logged out, all favourites are deleted outright.
        if (AppPrefs.isLoggedIn(context)) {
            ContentValues cv = new ContentValues();
            cv.put("delete_mark", 1);
            cv.put("time_stamp", System.currentTimeMillis() / 1000);
            cv.put("update_mark", 0);

            VideoDatabase.updateTable(0, cv, "delete_mark=0", null);
        } else {
            VideoDao.deleteAllFavorites();
        }
    }
}
