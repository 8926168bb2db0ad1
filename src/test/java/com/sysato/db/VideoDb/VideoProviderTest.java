/*
 * Checks through the application's ContentResolver that a provider under BASE serves favourites
 * and play records written by VideoDao. It also checks that the provider answers one row by its
 * _id path, gives no cursor for another table path and refuses writes. Rows are saved first, then
 * read back with the two helpers, which both filter by video_id. id must run before a row URI can
 * be built from its result.
 */
package com.sysato.db.VideoDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestRunner;

/** Other apps read the TV's favourites and history through the provider the manifest declares. */
@RunWith(AppTestRunner.class)
public class VideoProviderTest {
    /**
     * Each test URI appends a table name, and for one row its _id, to this authority.
     */
    private static final Uri BASE = Uri.parse("content://com.sysato.db.video_provides");

    /**
     * Returns the show_title of the first row matching videoId, or null when the cursor is empty;
     * the try-with-resources closes the cursor on both paths.
     */
    private static String title(ContentResolver resolver, Uri uri, int videoId) {
        try (Cursor c = resolver.query(uri, null, "video_id = ?", new String[] {String.valueOf(videoId)}, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex("show_title")) : null;
        }
    }

    /**
     * Unlike title, the result of moveToFirst is ignored, so the row must exist or getLong fails
     * on an empty cursor.
     */
    private static long id(ContentResolver resolver, Uri uri, int videoId) {
        try (Cursor c = resolver.query(uri, null, "video_id = ?", new String[] {String.valueOf(videoId)}, null)) {
            c.moveToFirst();
            return c.getLong(c.getColumnIndex("_id"));
        }
    }

    @Test
    public void watchedAndFavouriteVideosAreServedReadOnly() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri favorites = Uri.withAppendedPath(BASE, "favorite_video");
        Uri history = Uri.withAppendedPath(BASE, "play_record");
        VideoDao.saveFavorite(8101, "http://img.media-hub.example/poster/8101.png", "Kept Favourite", 1, false);
        VideoDao.savePlayRecord(8102, 810201, "demo", "http://img.media-hub.example/poster/8102.png", "Watched Show", 60, 0, 0);

        assertEquals("Kept Favourite", title(resolver, favorites, 8101));
        assertEquals("Watched Show", title(resolver, history, 8102));
        // 8101 is only a favourite and 8102 only a play record, so a null here shows the two paths
        // read separate tables.
        assertNull(title(resolver, favorites, 8102));
        // one row by its _id, with the caller's selection kept
        long row = id(resolver, history, 8102);
        assertEquals("Watched Show", title(resolver, ContentUris.withAppendedId(history, row), 8102));
        // The row's _id belongs to 8102, so the added video_id of 8101 matches nothing: the
        // caller's selection is applied together with the id.
        assertNull(title(resolver, ContentUris.withAppendedId(history, row), 8101));
        // A path the provider does not serve gives a null cursor, not an exception.
        assertNull(resolver.query(Uri.withAppendedPath(BASE, "video_download"), null, null, null, null));

        ContentValues values = new ContentValues();
        values.put("video_id", 8103);
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(favorites, values));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(history, null, null));
    }
}
