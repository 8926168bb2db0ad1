package com.sysato.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.qx.youtube.view.YoutubePlayerView;
import com.sysato.tv.player.LivePlayerFragment;
import com.sysato.tv.player.YoutubePlayerFragment;
import com.sysato.tv.vip.purchaseservice.BuyTipsActivity;
import com.sysato.tvboy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import testsupport.AppTestRunner;

/**
 * The live screens: the live link's channel list, where a free channel opens the live screen on it and a
 * charged one its pay page; a YouTube link's live screen plays in the web player.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class LivePlayActivityTest {
    @Before
    public void setUp() {
        Screens.start();
    }

    private static View row(LivePlayActivity live, String text) {
        return Screens.find(Screens.content(live), v -> v.hasOnClickListeners() && Screens.withText(v, text) != null);
    }

    @Test
    public void freeChannelOpensTheLiveScreenAndAChargedOneItsPayPage() throws Exception {
        final LivePlayActivity live = Robolectric.buildActivity(LivePlayActivity.class,
                Screens.route("kankantv://live")).setup().get();
        Screens.waitUntil("the channel types", () -> Screens.withText(Screens.content(live), "Music") != null);
        row(live, "Music").performClick();
        Screens.waitUntil("the music channels", () -> Screens.withText(Screens.content(live), "Band rehearsal") != null);

        row(live, "Band rehearsal").performClick();
        final Intent[] opened = new Intent[1];
        Screens.waitUntil("the pay page", () -> (opened[0] = shadowOf(live).getNextStartedActivity()) != null);
        assertEquals(BuyTipsActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("live", opened[0].getStringExtra("service_type"));

        row(live, "Late night piano").performClick();
        Screens.waitUntil("the live screen", () -> (opened[0] = shadowOf(live).getNextStartedActivity()) != null);
        assertEquals(LiveActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("21", opened[0].getStringExtra("live_id"));
        LiveActivity screen = Robolectric.buildActivity(LiveActivity.class, opened[0]).setup().get();
        Fragment player = screen.getSupportFragmentManager().findFragmentById(R.id.live_container);
        assertTrue(String.valueOf(player), player instanceof LivePlayerFragment);
    }

    @Test
    public void youtubeLinkPlaysInTheWebPlayer() throws Exception {
        LiveActivity screen = Robolectric.buildActivity(LiveActivity.class,
                Screens.route("kankantv://youtube/dQw4w9WgXcQ")).setup().get();
        Fragment player = screen.getSupportFragmentManager().findFragmentById(R.id.live_container);
        assertTrue(String.valueOf(player), player instanceof YoutubePlayerFragment);
        final YoutubePlayerView web = (YoutubePlayerView) Screens.find(Screens.content(screen), v -> v instanceof YoutubePlayerView);
        assertNotNull(web);
        Screens.waitUntil("the player page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("videoId: \"dQw4w9WgXcQ\""));
    }
}
