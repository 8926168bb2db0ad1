package com.sysato.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sysato.service.types.BasicItem;
import com.sysato.tv.models.api.ApiTvDigResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import testsupport.AppTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The topic list of the topic link, and a topic's videos on the special page it opens; the special page of a recommend link. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class TopicActivityTest {
    @Before
    public void setUp() {
        Screens.start();
    }

    @Test
    public void topicListOpensATopicsVideos() throws Exception {
        final TopicActivity topics = Robolectric.buildActivity(TopicActivity.class,
                Screens.route("truecolor-kankan://topic")).setup().get();
        Screens.waitUntil("the topics", () -> Screens.find(Screens.content(topics),
                v -> v.getTag() instanceof ApiTvDigResult.DigItem && ((ApiTvDigResult.DigItem) v.getTag()).id == 1) != null);
        Screens.find(Screens.content(topics), v -> v.getTag() instanceof ApiTvDigResult.DigItem
                && ((ApiTvDigResult.DigItem) v.getTag()).id == 1).performClick();

        assertEquals(Arrays.asList(1001, 2004, 1004), specialList(shadowOf(topics).getNextStartedActivity())); // "Harbour stories"
    }

    @Test
    public void recommendLinkListsTheVideosRecommendedWithAVideo() throws Exception {
        // as the detail pages relate them: same category, then shared tags and people
        assertEquals(Arrays.asList(1004, 1006, 1002, 1003, 1005, 2001), specialList(Screens.route("truecolor-kankan://recommend_video/1001")));
        assertEquals(Arrays.asList(2002, 2004, 1001, 1003, 1004, 2003), specialList(Screens.route("truecolor-kankan://recommend_video/2001")));
    }

    /** The ids of the videos the special page of this intent lists. */
    private static List<Integer> specialList(Intent open) throws Exception {
        final VideoSpecialActivity special = Robolectric.buildActivity(VideoSpecialActivity.class, open).setup().get();
        Screens.waitUntil("the special page's videos", () -> !Screens.tags(Screens.content(special), BasicItem.class).isEmpty());
        List<Integer> ids = new ArrayList<Integer>();
        for (BasicItem item : Screens.tags(Screens.content(special), BasicItem.class)) {
            ids.add(item.id);
        }
        return ids;
    }
}
