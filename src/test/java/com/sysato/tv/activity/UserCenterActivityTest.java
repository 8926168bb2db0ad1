/*
 * Fills the local database with a play record and a finished download for video 2001 and a
 * favourite for video 1006, then opens the user centre and waits for rows tagged with those
 * records. Clicking the history row has to start the player with the record's video, episode and
 * position, and clicking the favourite has to open the detail page of its video. The download is
 * deleted at the end, because the database stays open across tests in one sandbox.
 */
package com.sysato.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.db.VideoDb.FavoriteVideo;
import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.tv.player.qx.QxPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import testsupport.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user centre the launcher's top bar opens: its recent rows open the local player or the detail page. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class UserCenterActivityTest {
    @Before
    public void setUp() {
        Screens.start();
    }

    @Test
    public void downloadedHistoryResumesInTheLocalPlayerAndAFavouriteOpensItsDetail() throws Exception {
        // The position 60 saved here is the cur_position the player intent has to carry.
        VideoDao.savePlayRecord(2001, 200101, "demo", "http://img.media-hub.example/poster/2001.png", "Night Precinct", 60, 0, 0);
        DownloadInfo download = new DownloadInfo();
        download.videoId = 2001;
        download.episodeId = 200101;
        // The same video and episode as the play record, so the history row matches a finished
        // download.
        download.status = 2; // finished
        VideoDao.saveDownload(download);
        VideoDao.saveFavorite(1006, "http://img.media-hub.example/poster/1006.png", "Mountain Letters", 1, false);

        final UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class)).setup().get();
        // The lambda stores the rows it finds in this array, because locals captured by a lambda
        // must be effectively final.
        final View[] rows = new View[2];
        Screens.waitUntil("the recent lists", () -> (rows[0] = Screens.find(Screens.content(centre),
                v -> v.getTag() instanceof HistoryRecord && ((HistoryRecord) v.getTag()).videoId == 2001)) != null
                && (rows[1] = Screens.find(Screens.content(centre),
                v -> v.getTag() instanceof FavoriteVideo && ((FavoriteVideo) v.getTag()).videoId == 1006)) != null);

        rows[0].performClick();
        // Skips starts for other screens until one for the player is found; if none comes, it
        // returns null and the getIntExtra calls below throw.
        Intent player = Screens.started(centre, QxPlayerActivity.class);
        assertEquals(2001, player.getIntExtra("video_id", 0));
        assertEquals(200101, player.getIntExtra("episode_id", 0));
        assertEquals(60, player.getIntExtra("cur_position", 0));

        rows[1].performClick();
        Intent detail = shadowOf(centre).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1006, detail.getIntExtra("video_id", 0));
        // Deleted by the same object that was saved, so later tests do not see a finished download
        // for 2001.
        VideoDao.deleteDownload(download);
    }
}
