/*
 * Opens the children's channel from its routed link and drives it with D-pad key events, as a
 * remote would. Each test waits until the tiles, tagged with Integer video ids, are on screen
 * before pressing keys. It then reads the next started activity and builds it from that intent to
 * go on. One test moves down onto the VIP banner; the other follows the first tile to its detail,
 * the episode grid and the player intent.
 */
package com.sysato.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.sysato.tv.EpisodeGridView;
import com.sysato.tv.player.qx.QxPlayerActivity;
import com.sysato.tv.vip.VipAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import testsupport.AppTestRunner;

/**
 * The children's channel of its link: the children's videos, one's children's detail, and its first episode played;
 * the VIP banner below the videos opens the VIP service.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class ChildrenAllActivityTest {
    @Before
    public void setUp() {
        Screens.start();
    }

    /**
     * Dispatches the DPAD_CENTER down and up pair a remote's OK button sends, to whichever view
     * holds focus.
     */
    private static void ok(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    @Test
    public void okOnTheVipBannerBelowTheVideosOpensTheVipService() throws Exception {
        final ChildrenAllActivity all = Robolectric.buildActivity(ChildrenAllActivity.class,
                Screens.route("kankantv://children-all")).setup().get();
        Screens.waitUntil("the children's videos", () -> !Screens.tags(Screens.content(all), Integer.class).isEmpty());
        for (int i = 0; i < 3; i++) { // down past the last row of tiles, onto the banner
            all.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        }
        ok(all);
        Intent vip = Screens.started(all, VipAccountActivity.class);
        assertNotNull("no VIP service opened", vip);
        // The VIP screen built from the captured intent must not finish itself straight away.
        assertFalse(Robolectric.buildActivity(VipAccountActivity.class, vip).setup().get().isFinishing());
    }

    @Test
    public void childrensChannelOpensAChildrensDetailWhoseEpisodePlays() throws Exception {
        final ChildrenAllActivity all = Robolectric.buildActivity(ChildrenAllActivity.class,
                Screens.route("kankantv://children-all")).setup().get();
        Screens.waitUntil("the children's videos", () -> !Screens.tags(Screens.content(all), Integer.class).isEmpty());
        // The tiles appear in this order with focus starting on the first, so OK opens 3001.
        assertEquals(Arrays.asList(3001, 3002, 3003, 3004), Screens.tags(Screens.content(all), Integer.class));
        ok(all); // the first tile
        Intent open = shadowOf(all).getNextStartedActivity();
        assertEquals(ChildrenVideoActivity.class.getName(), open.getComponent().getClassName());
        // The detail receives the video id as the int extra video_id, -1 meaning it is absent.
        assertEquals(3001, open.getIntExtra("video_id", -1));

        final ChildrenVideoActivity detail = Robolectric.buildActivity(ChildrenVideoActivity.class, open).setup().get();
        Screens.waitUntil("the detail", () -> Screens.withText(Screens.content(detail), "Little Rocket") != null);
        ok(detail); // Play: the episodes are offered
        Screens.waitUntil("the episodes", () -> Screens.find(Screens.content(detail), v -> v instanceof EpisodeGridView) != null);
        ok(detail); // the first one, after its unlock check
        final Intent[] player = new Intent[1];
        // The player starts asynchronously, so the intent is caught inside the wait and stored in
        // a one-element array the lambda can write to.
        Screens.waitUntil("the player", () -> (player[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(QxPlayerActivity.class.getName(), player[0].getComponent().getClassName());
        assertEquals(3001, player[0].getIntExtra("video_id", -1));
        // 300101 is the first episode of 3001, the one the second OK picked.
        assertEquals(300101, player[0].getIntExtra("episode_id", -1));
    }
}
