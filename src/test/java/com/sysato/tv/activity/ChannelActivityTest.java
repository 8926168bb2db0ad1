package com.sysato.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;

import com.sysato.service.types.BasicItem;
import com.sysato.tvboy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.AppTestRunner;

/** The channel page of a category link, filled from the backend stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class ChannelActivityTest {
    @Before
    public void setUp() {
        Screens.start();
    }

    @Test
    public void categoryLinkShowsTheChannelAndAFilterNarrowsIt() throws Exception {
        final ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class,
                Screens.route("truecolor-kankan://category/movie")).setup().get();
        Screens.waitUntil("the movie page", () -> !Screens.tags(Screens.content(channel), BasicItem.class).isEmpty());
        assertEquals(Arrays.asList(1001, 1004), ids(channel)); // the first sub type, Action

        // the filter entry opens the popup; picking an area shows only that area's movies
        Screens.withText(Screens.content(channel), channel.getString(R.string.filter)).performClick();
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.waitUntil("the filter values", () -> Screens.withText(popup.getContentView(), "Japan") != null);
        // the sub-type highlight moving onto the filter entry opens the filter once more when it ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.withText(popup.getContentView(), "Japan").performClick();
        Screens.waitUntil("the Japanese movies", () -> ids(channel).equals(Arrays.asList(1005)));
    }

    private static List<Integer> ids(ChannelActivity channel) {
        List<Integer> ids = new ArrayList<Integer>();
        for (BasicItem item : Screens.tags(Screens.content(channel), BasicItem.class)) {
            ids.add(item.id);
        }
        return ids;
    }
}
