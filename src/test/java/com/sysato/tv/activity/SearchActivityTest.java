package com.sysato.tv.activity;

import static org.junit.Assert.assertEquals;

import com.sysato.service.types.SearchResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import testsupport.AppTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A search link searches at once and lists the backend's hits. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class SearchActivityTest {
    @Before
    public void setUp() {
        Screens.start();
    }

    @Test
    public void searchLinkListsTheMatchingVideos() throws Exception {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                Screens.route("truecolor-kankan://search/Harbour")).setup().get();
        Screens.waitUntil("the results", () -> !Screens.tags(Screens.content(search), SearchResult.SearchItem.class).isEmpty());
        List<String> titles = new ArrayList<String>();
        for (SearchResult.SearchItem item : Screens.tags(Screens.content(search), SearchResult.SearchItem.class)) {
            titles.add(item.title);
        }
        titles.sort(null);
        assertEquals(Arrays.asList("Harbour Files", "Harbour Lights"), titles);
    }
}
