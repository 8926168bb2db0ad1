package com.sysato.tv.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sysato.db.VideoDb.VideoDao;
import com.sysato.tv.models.api.video.VideoRelated;
import com.sysato.tv.view.item.VideoDetailBtnItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import testsupport.AppTestRunner;

/** The detail page of a video link, from the backend stand-in, and its favourite button. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class VideoDetailActivityTest {
    @Before
    public void setUp() {
        Screens.start();
    }

    @Test
    public void videoLinkShowsTheDetailWithRelatedVideosAndCanBeFavourited() throws Exception {
        final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
                Screens.route("truecolor-kankan://videos/1001")).setup().get();
        Screens.waitUntil("the detail with related videos", () -> Screens.withText(Screens.content(detail), "Harbour Lights") != null
                && !Screens.tags(Screens.content(detail), VideoRelated.VideoRelatedItem.class).isEmpty());
        assertNotNull(Screens.withText(Screens.content(detail), detail.getString(com.sysato.tvboy.R.string.play)));

        final String favourite = detail.getString(com.sysato.tvboy.R.string.favorite);
        Screens.find(Screens.content(detail), v -> v instanceof VideoDetailBtnItem && Screens.withText(v, favourite) != null).performClick();
        assertTrue(VideoDao.isFavorite(1001));
        assertNotNull(Screens.withText(Screens.content(detail), detail.getString(com.sysato.tvboy.R.string.favorited)));
    }
}
