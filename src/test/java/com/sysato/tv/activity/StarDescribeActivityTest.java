package com.sysato.tv.activity;

import static org.junit.Assert.assertNotNull;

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
        assertNotNull(star.findViewById(com.sysato.tvboy.R.id.star_desc));
    }
}
