package com.sysato.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysato.service.types.AllType;
import com.sysato.service.types.FilterList;
import com.sysato.service.types.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.Backend;

/** The catalogue client reading the menu, a filter list and a search page from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoApiTest {
    private VideoApi api;

    @Before
    public void setUp() {
        Backend.start();
        api = VideoApi.getInstance();
    }

    @Test
    public void menuListsCategoriesWithAnAllSubtypeFirst() {
        AllType menu = api.getMenu();

        assertTrue(menu.isSuccess());
        assertEquals("movie", menu.types[0].type);
        assertEquals("Movies", menu.types[0].name);
        assertEquals(-1, menu.types[0].subTypes[0].id);
        assertEquals(101, menu.types[0].subTypes[1].id);
        assertEquals("Action", menu.types[0].subTypes[1].name);
    }

    @Test
    public void yearFilterOfMoviesComesFromTheXmlList() {
        FilterList years = api.getAllYears("movie");

        assertEquals(7, years.items.length);
        assertEquals(-1, years.items[0].id);
        assertNull(years.items[0].name);
        assertEquals(2022, years.items[1].id);
        assertEquals("2017", years.items[6].name);
    }

    @Test
    public void searchPageHoldsMatchesRelatedVideosAndTheCount() {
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
        assertNull(api.search("no such words at all", 0).items);
    }
}
