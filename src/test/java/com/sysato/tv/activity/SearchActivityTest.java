/*
 * Builds the search screen from the intent the router starts for the search link and reads what it
 * shows as the SearchResult.SearchItem tags on visible views. The test waits for the list shown
 * without a word, then types a word, fires the search action and waits for that word's hits. A
 * second screen from the same link then has to show the word, which it can only get from the
 * history the first search saved.
 */
package com.sysato.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sysato.service.types.SearchResult;
import com.sysato.tv.util.ContentCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.AppTestRunner;

/**
 * The search screen of the search link: without a word it recommends videos; a typed word lists the
 * backend's hits and is kept in the search history, which the next search screen shows.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class SearchActivityTest {
    @Before
    public void setUp() {
        // Runs before each test, so the backend is up and the device class is set before any
        // screen is built from a routed link.
        Screens.start();
    }

    @After
    public void tearDown() {
        ContentCache.saveSearchHistory(null); // preferences outlive a test's app in one sandbox
    }

    /**
     * Builds a new list on each call, so a caller may sort it; views that are not visible are
     * skipped, and an item tagged on several views counts once.
     */
    private static List<String> titles(SearchActivity search) {
        List<String> titles = new ArrayList<String>();
        for (SearchResult.SearchItem item : Screens.tags(Screens.content(search), SearchResult.SearchItem.class)) {
            titles.add(item.title);
        }
        return titles;
    }

    @Test
    public void recommendationsFirstThenTheTypedWordsHitsAndTheWordInTheHistory() throws Exception {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                Screens.route("truecolor-kankan://search")).setup().get();
        Screens.waitUntil("the recommendations", () -> !titles(search).isEmpty());
        // The first list must not already contain the hit, or the wait for the hits below would
        // pass before the search had run.
        assertFalse(titles(search).contains("Harbour Files"));

        EditText input = (EditText) Screens.find(Screens.content(search), v -> v instanceof EditText);
        input.setText("Harbour");
        // The text is set first, because the search action reads the field when it fires.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitUntil("the hits", () -> titles(search).contains("Harbour Files"));
        List<String> hits = titles(search);
        // A null comparator sorts by natural String order, so the check does not depend on the
        // order the hits are laid out in.
        hits.sort(null);
        assertEquals(Arrays.asList("Harbour Files", "Harbour Lights"), hits);

        // This screen starts from nothing, so the word can only come from what the first search
        // saved.
        final SearchActivity again = Robolectric.buildActivity(SearchActivity.class,
                Screens.route("truecolor-kankan://search")).setup().get();
        assertNotNull(Screens.withText(Screens.content(again), "Harbour"));
    }
}
