package com.sysato.db.VideoDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Other apps read favourites and history through the provider the manifest declares. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until OsApplication is in the build
public class VideoProviderTest {
    private static final Uri FAVORITES = Uri.parse("content://com.sysato.db.video_provides/favorite_video");

    private static ContentValues favorite(int videoId, String title) {
        ContentValues values = new ContentValues();
        values.put("video_id", videoId);
        values.put("show_title", title);
        values.put("time_stamp", videoId * 1000);
        values.put("delete_mark", 0);
        return values;
    }

    @Test
    public void providerListsFavoritesAndRowsByIdAndRefusesWrites() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        VideoDatabase.initialize(RuntimeEnvironment.getApplication());
        long first = VideoDatabase.insertIntoTable(0, favorite(12, "First"));
        VideoDatabase.insertIntoTable(0, favorite(13, "Second"));

        try (Cursor all = resolver.query(FAVORITES, null, null, null, null)) {
            assertEquals(2, all.getCount());
        }
        try (Cursor one = resolver.query(Uri.withAppendedPath(FAVORITES, String.valueOf(first)), null, null, null, null)) {
            one.moveToFirst();
            assertEquals(1, one.getCount());
            assertEquals("First", one.getString(one.getColumnIndex("show_title")));
        }
        assertEquals("13,0,13000;12,0,12000;", VideoDatabase.buildFavoritesSnapshot());
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(FAVORITES, favorite(14, "Third")));
    }
}
