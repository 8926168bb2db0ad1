/*
 * Exercises VideoDao's static favourite and watch-history calls against the app's database under
 * Robolectric. setUp clears both tables before each test, so rows left by one test cannot change
 * the counts another expects. The favourites test covers adding, the sync-style save with its
 * updated flag, removal, restore and clearing. The history tests check that one resume point is
 * kept per video and episode.
 */
package com.sysato.db.VideoDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sysato.tv.models.api.video.VideoInfo;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestRunner;

/** Favourites and watch history as the detail, player, sync and personal screens keep them. */
@RunWith(AppTestRunner.class)
public class VideoDaoTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        VideoDao.deleteAllFavorites();
        VideoDao.deletePlayRecords();
    }

    /**
     * Builds a minimal VideoInfo; the image URL is derived from the id, so each video gets its
     * own.
     */
    private static VideoInfo video(int id, String title) {
        VideoInfo info = new VideoInfo();
        info.id = id;
        info.title = title;
        info.image = "http://img.media-hub.example/" + id + ".png";
        info.episodesCount = 3;
        return info;
    }

    @Test
    public void favouritesAreKeptListedRemovedRestoredAndCleared() {
        VideoDao.addFavorite(video(1, "One"));
        // Adding video 1 a second time still leaves one favourite with the first title, as the
        // later check for "One" shows.
        VideoDao.addFavorite(video(1, "One again"));
        // the cloud sync adds a favourite with new episodes
        VideoDao.saveFavorite(2, "http://img.media-hub.example/2.png", "Two", 5, true);

        assertTrue(VideoDao.isFavorite(2));
        // With -1, both rows come back; the updated favourite from the sync save sorts ahead of
        // video 1.
        ArrayList<FavoriteVideo> favorites = VideoDao.getFavoritesUpdatedFirst(-1);
        assertEquals(2, favorites.size());
        assertEquals(2, favorites.get(0).videoId);
        assertTrue(favorites.get(0).updated);
        assertEquals(5, favorites.get(0).episodeCount);
        assertEquals("One", favorites.get(1).showTitle);

        VideoDao.removeFavorite(context, 1);
        assertFalse(VideoDao.isFavorite(1));
        // After removeFavorite the row is kept: isFavorite turns false while hasFavorite stays
        // true, only video 2 is listed, and the snapshot still contains a "1,1," entry.
        assertTrue(VideoDao.hasFavorite(1));
        assertEquals(1, VideoDao.getFavoriteVideos(false, -1).size());
        assertTrue(VideoDatabase.buildFavoritesSnapshot().contains("1,1,"));

        VideoDao.restoreFavorite(context, 1);
        assertTrue(VideoDao.isFavorite(1));

        VideoDao.deleteAllFavorites();
        assertTrue(VideoDao.getFavoriteVideos(false, -1).isEmpty());
    }

    @Test
    public void historyKeepsOneResumePointPerVideoAndIsCleared() {
        VideoDao.savePlayRecord(7, 0, "site-a", "img", "Seven", 100, 0, 0);
        // A second save for video 7, episode 0, overwrites the first: position, path index and
        // site all come from the latest call.
        VideoDao.savePlayRecord(7, 0, "site-b", "img", "Seven", 150, 1, 20);
        VideoDao.savePlayRecord(8, 2, "site-a", "img", "Eight", 300, 0, 0);

        HistoryRecord seven = VideoDao.getPlayRecord(7, 0);
        assertEquals(150, seven.lastPosition);
        assertEquals(1, seven.lastPathIndex);
        assertEquals("site-b", seven.siteType);
        assertEquals(1, VideoDao.getPlayRecords(7).size());
        // Video 8 was saved under episode 2, so a lookup for episode 1 finds nothing.
        assertNull(VideoDao.getPlayRecord(8, 1));
        assertEquals(2, VideoDao.getRecentPlayRecords(-1).size());

        VideoDao.deletePlayRecord(7);
        // After deletePlayRecord(7), the -1 lookup finds nothing for video 7, and only video 8
        // remains in the recent list.
        assertNull(VideoDao.getPlayRecord(7, -1));
        assertEquals(1, VideoDao.getRecentPlayRecords(-1).size());
        VideoDao.deletePlayRecords();
        assertTrue(VideoDao.getRecentPlayRecords(-1).isEmpty());
    }

    @Test
    public void rewatchingAnEpisodeKeepsTheOtherEpisodesResumePoints() {
        VideoDao.savePlayRecord(9, 1, "site-a", "img", "Nine", 30, 0, 0);
        VideoDao.savePlayRecord(9, 2, "site-a", "img", "Nine", 60, 0, 0);
        // Saving episode 1 again updates only that episode's row, so video 9 keeps two records,
        // with positions 90 and 60.
        VideoDao.savePlayRecord(9, 1, "site-a", "img", "Nine", 90, 0, 0);

        assertEquals(90, VideoDao.getPlayRecord(9, 1).lastPosition);
        assertEquals(60, VideoDao.getPlayRecord(9, 2).lastPosition);
        assertEquals(2, VideoDao.getPlayRecords(9).size());
    }
}
