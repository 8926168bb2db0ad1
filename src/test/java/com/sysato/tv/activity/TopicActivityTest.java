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

/** The topic list of the topic link, and a topic's videos on the special page it opens. */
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

        Intent open = shadowOf(topics).getNextStartedActivity();
        final VideoSpecialActivity special = Robolectric.buildActivity(VideoSpecialActivity.class, open).setup().get();
        Screens.waitUntil("the topic's videos", () -> !Screens.tags(Screens.content(special), BasicItem.class).isEmpty());
        List<Integer> ids = new ArrayList<Integer>();
        for (BasicItem item : Screens.tags(Screens.content(special), BasicItem.class)) {
            ids.add(item.id);
        }
        assertEquals(Arrays.asList(1001, 2004, 1004), ids); // "Harbour stories"
    }
}
