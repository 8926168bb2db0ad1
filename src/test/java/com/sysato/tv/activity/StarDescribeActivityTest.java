/*
 * Builds person screens from the intents the router starts for their links and waits for the
 * backend's answers to show. The first test waits until the name and a film title both appear on
 * the profile. The second clicks the person with id 1 in the people list, builds the video list
 * screen from the intent that click started, and compares the ids of the BasicItem tags it shows.
 */
package com.sysato.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sysato.service.types.BasicItem;
import com.sysato.tv.models.api.ApiTvPeopleResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import testsupport.AppTestRunner;

/** A person link shows the profile and the filmography from the backend stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class StarDescribeActivityTest {
    @Before
    public void setUp() {
        Screens.start();
    }

    @Test
    public void personLinkShowsProfileAndFilmography() throws Exception {
        final StarDescribeActivity star = Robolectric.buildActivity(StarDescribeActivity.class,
                Screens.route("truecolor-kankan://star_describe/1")).setup().get();
        // Lin Wei directed Harbour Lights
        Screens.waitUntil("the profile", () -> Screens.withText(Screens.content(star), "Lin Wei") != null
                && Screens.withText(Screens.content(star), "Harbour Lights") != null);
        // Checked only after the wait, once the answers have filled the screen.
        assertNotNull(star.findViewById(com.sysato.tvboy.R.id.star_desc));
    }

    @Test
    public void peopleLinkListsPeopleAndOneOpensTheirVideos() throws Exception {
        final StarActivity people = Robolectric.buildActivity(StarActivity.class,
                Screens.route("truecolor-kankan://people")).setup().get();
        // Waits until any PeopleItem tag is on a visible view; without the wait, the find below
        // could return null and the click would throw.
        Screens.waitUntil("the people", () -> !Screens.tags(Screens.content(people), ApiTvPeopleResult.PeopleItem.class).isEmpty());
        // The person is found by the id in the tag, not by position, so the order of the list does
        // not matter.
        Screens.find(Screens.content(people), v -> v.getTag() instanceof ApiTvPeopleResult.PeopleItem
                && ((ApiTvPeopleResult.PeopleItem) v.getTag()).id == 1).performClick(); // Lin Wei
        Intent open = shadowOf(people).getNextStartedActivity();
        final VideoSpecialActivity videos = Robolectric.buildActivity(VideoSpecialActivity.class, open).setup().get();
        Screens.waitUntil("their videos", () -> !Screens.tags(Screens.content(videos), BasicItem.class).isEmpty());
        List<Integer> ids = new ArrayList<Integer>();
        for (BasicItem item : Screens.tags(Screens.content(videos), BasicItem.class)) {
            ids.add(item.id);
        }
        // Sorting makes the check independent of layout order; these five are the ids the backend
        // links to person 1.
        ids.sort(null);
        assertEquals(Arrays.asList(1001, 1002, 1006, 2003, 2004), ids);
    }
}
