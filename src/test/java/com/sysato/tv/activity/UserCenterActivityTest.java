package com.sysato.tv.activity;

import android.content.Intent;

import com.sysato.db.VideoDb.FavoriteVideo;
import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.db.VideoDb.VideoDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import testsupport.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user centre the launcher's top bar opens: the latest history and favourites. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class UserCenterActivityTest {
    @Before
    public void setUp() {
        Screens.start();
    }

    @Test
    public void userCentreShowsRecentHistoryAndFavourites() throws Exception {
        VideoDao.savePlayRecord(2001, 200101, "demo", "http://img.media-hub.example/poster/2001.png", "Night Precinct", 60, 0, 0);
        VideoDao.saveFavorite(1006, "http://img.media-hub.example/poster/1006.png", "Mountain Letters", 1, false);

        final UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class)).setup().get();
        Screens.waitUntil("the recent lists", () -> Screens.find(Screens.content(centre),
                v -> v.getTag() instanceof HistoryRecord && ((HistoryRecord) v.getTag()).videoId == 2001) != null
                && Screens.find(Screens.content(centre),
                v -> v.getTag() instanceof FavoriteVideo && ((FavoriteVideo) v.getTag()).videoId == 1006) != null);
    }
}
