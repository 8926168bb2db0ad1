/*
 * Calls the shared VideoApi client, and VideoInfoLoader for a video's detail, and checks the
 * parsed objects field by field. It covers the category menu, the year filter, a filtered and
 * sorted channel page, episodes and sources, and searches by words and by a person. setUp only
 * takes the singleton, so each test issues its own requests.
 */
package com.sysato.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysato.service.types.AllType;
import com.sysato.service.types.ApiVideoResult;
import com.sysato.service.types.FilterList;
import com.sysato.service.types.SearchResult;
import com.sysato.tv.helper.playback.VideoInfoLoader;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.video.VideoSite;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import testsupport.AppTestRunner;

/**
 * The catalogue client against the backend stand-in: the menu, a filter list, a filtered channel page,
 * a video's detail and sources, and a search by words and by a person.
 */
@RunWith(AppTestRunner.class)
public class VideoApiTest {
    private VideoApi api;

    @Before
    public void setUp() {
        api = VideoApi.getInstance();
    }

    @Test
    public void menuListsCategoriesWithAnAllSubtypeFirst() {
        AllType menu = api.getMenu();

        assertTrue(menu.isSuccess());
        assertEquals("movie", menu.types[0].type);
        assertEquals("Movies", menu.types[0].name);
        // The first subtype is the all entry with id -1, so real subtypes such as Action, 101,
        // start at index 1.
        assertEquals(-1, menu.types[0].subTypes[0].id);
        assertEquals(101, menu.types[0].subTypes[1].id);
        assertEquals("Action", menu.types[0].subTypes[1].name);
    }

    @Test
    public void yearFilterOfMoviesComesFromTheXmlList() {
        FilterList years = api.getAllYears("movie");

        // Seven entries: the unnamed all entry at -1, then six years from 2022 at index 1 down to
        // 2017 at index 6.
        assertEquals(7, years.items.length);
        assertEquals(-1, years.items[0].id);
        assertNull(years.items[0].name);
        assertEquals(2022, years.items[1].id);
        assertEquals("2017", years.items[6].name);
    }

    @Test
    public void channelPageKeepsOnlyFilteredVideosBestRatedFirst() {
        ApiVideoResult page = api.getVideos("tv", null, 1, -1, -1, "Mainland", null, 0);
        // Only two tv videos match the Mainland filter; the second call, which adds 2021, leaves
        // none.
        assertEquals(2, page.totalCount);
        assertEquals("The Jade Court", page.items[0].title);   // 8.7 before River Dynasty's 8.1
        assertEquals(2006, page.items[1].id);
        assertEquals(0, api.getVideos("tv", null, 0, -1, -1, "Mainland", "2021", 0).items.length);
    }

    @Test
    public void detailAndSourcesOfAVideo() {
        VideoInfo info = VideoInfoLoader.loadVideoInfo(2003);
        assertEquals("The Jade Court", info.title);
        assertEquals(6, info.episodes.length);
        assertEquals(1, info.category);
        // Sources are requested for the second episode with the mirror type, whose entry carries a
        // script defining get_urls.
        VideoSite sources = api.getVideoSite(1, 2003, info.episodes[1].episodeId, "mirror", false);
        assertEquals("mirror", sources.sites[0].type);
        assertTrue(sources.sites[0].script.contains("function get_urls"));
        // An unknown video id yields null rather than an empty VideoInfo.
        assertNull(VideoInfoLoader.loadVideoInfo(999));
    }

    @Test
    public void searchFindsVideosByWordsAndAPersonWithTheirVideos() {
        SearchResult result = api.search("harbour", 0);

        List<String> titles = new ArrayList<String>();
        for (SearchResult.SearchItem item : result.items) {
            titles.add(item.title);
        }
        assertTrue(titles.contains("Harbour Lights"));
        assertTrue(titles.contains("Harbour Files"));
        assertEquals(result.items.length, result.totalCount);
        assertTrue(result.related.length > 0);
        assertTrue(result.items[0].imageUrl.startsWith("http://"));
        // A search with no match leaves items null, not an empty array.
        assertNull(api.search("no such words at all", 0).items);

        // A query naming a person fills people with that person's id and name, and totalCount
        // counts that person's videos.
        SearchResult person = api.search("Chen Yu", 0);
        assertEquals(2, person.people.id);
        assertEquals("Chen Yu", person.people.name);
        assertEquals(8, person.totalCount);   // his eight films and shows
    }
}
