package com.sysato.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;
import com.sysato.service.types.ApiVideoResult;
import com.sysato.service.types.SearchResult;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.helper.playback.VideoInfoLoader;
import com.sysato.tv.models.api.ViewPagerTitle;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.video.VideoSite;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.Backend;

/** TvApi's home menu, a filtered channel page, a video's detail and sources, and a search by person, from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until OsApplication is in the build
public class CatalogueBackendTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void homeMenuListsTheTabs() throws Exception {
        final ApiResponse[] got = new ApiResponse[1];
        TvApi.menuList(new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                got[0] = response;
            }
        });
        for (int i = 0; i < 250 && got[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewPagerTitle tabs = (ViewPagerTitle) got[0].data;
        assertEquals("recommend", tabs.dataItems[0].itemId);
        assertEquals("Movies", tabs.dataItems[1].name);
        assertEquals(2, tabs.dataItems[1].showType);
    }

    @Test
    public void channelPageKeepsOnlyFilteredVideosBestRatedFirst() {
        ApiVideoResult page = VideoApi.getInstance().getVideos("tv", null, 1, -1, -1, "Mainland", null, 0);
        assertEquals(2, page.totalCount);
        assertEquals("The Jade Court", page.items[0].title);   // 8.7 before River Dynasty's 8.1
        assertEquals(2006, page.items[1].id);
        assertEquals(0, VideoApi.getInstance().getVideos("tv", null, 0, -1, -1, "Mainland", "2021", 0).items.length);
    }

    @Test
    public void detailAndSourcesOfAVideo() {
        VideoInfo info = VideoInfoLoader.loadVideoInfo(2003);
        assertEquals("The Jade Court", info.title);
        assertEquals(6, info.episodes.length);
        assertEquals(1, info.category);
        VideoSite sources = VideoApi.getInstance().getVideoSite(1, 2003, info.episodes[1].episodeId, "mirror", false);
        assertEquals("mirror", sources.sites[0].type);
        assertTrue(sources.sites[0].script.contains("function get_urls"));
        assertNull(VideoInfoLoader.loadVideoInfo(999));
    }

    @Test
    public void searchByAPersonNamesThemWithTheirVideos() {
        SearchResult result = VideoApi.getInstance().search("Chen Yu", 0);
        assertEquals(2, result.people.id);
        assertEquals("Chen Yu", result.people.name);
        assertEquals(8, result.totalCount);   // his eight films and shows
    }
}
