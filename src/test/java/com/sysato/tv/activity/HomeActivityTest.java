/*
 * Seeds one play record, one favourite and one download through VideoDao and reloads
 * VideoDownloadManager from the database. It then opens HomeActivity and waits until each list
 * shows a view tagged with the matching record. tearDown deletes the three rows and reloads the
 * manager, so later tests in the same sandbox see neither the rows nor a cached download.
 */
package com.sysato.tv.activity;

import android.content.Intent;

import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.db.VideoDb.FavoriteVideo;
import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.download.manager.VideoDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import testsupport.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The records page the launcher's record tile opens: history, favourites and downloads. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class HomeActivityTest {
    @Before
    public void setUp() {
        Screens.start();
    }

    @After
    public void tearDown() {
        // the databases stay open across the tests of one sandbox
        VideoDao.deletePlayRecord(1002);
        VideoDao.deleteFavoriteById(1003);
        // The download is looked up again by its video id because the test's object is not kept in
        // a field.
        VideoDao.deleteDownload(VideoDao.getDownload(3004));
        // Reloading after the delete drops the download from the manager's in-memory list too.
        VideoDownloadManager.load(RuntimeEnvironment.getApplication());
    }

    @Test
    public void recordsPageListsHistoryFavouritesAndDownloads() throws Exception {
        VideoDao.savePlayRecord(1002, 100201, "demo", "http://img.media-hub.example/poster/1002.png", "Noodle Kings", 30, 0, 0);
        VideoDao.saveFavorite(1003, "http://img.media-hub.example/poster/1003.png", "The Quiet Year", 1, false);
        DownloadInfo download = new DownloadInfo();
        download.videoId = 3004;
        download.episodeId = 300401;
        download.showTitle = "Desert Fox Tales";
        download.imageUrl = "http://img.media-hub.example/poster/3004.png";
        VideoDao.saveDownload(download);
        // The download row was only written to the database, so the manager reloads to include it
        // before the page opens.
        VideoDownloadManager.load(RuntimeEnvironment.getApplication());

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        // All three lists are awaited together; each match is by tag type and video id, so other
        // rows already on the page do not matter.
        Screens.waitUntil("the three lists", () -> Screens.find(Screens.content(home),
                v -> v.getTag() instanceof HistoryRecord && ((HistoryRecord) v.getTag()).videoId == 1002) != null
                && Screens.find(Screens.content(home),
                v -> v.getTag() instanceof FavoriteVideo && ((FavoriteVideo) v.getTag()).videoId == 1003) != null
                && Screens.find(Screens.content(home),
                v -> v.getTag() instanceof DownloadInfo && ((DownloadInfo) v.getTag()).videoId == 3004) != null);
    }
}
