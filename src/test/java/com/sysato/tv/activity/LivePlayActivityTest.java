/*
 * Opens the live screens from routed links and follows each click through the next started
 * activity. The first test picks a channel type, then a charged channel whose click starts the pay
 * page, then a free one whose intent builds LiveActivity. There a ShadowMediaPlayer media info
 * registered for the channel's stream takes the loading view from visible to gone. The second test
 * opens a YouTube link and checks the web player's page names the link's video id.
 */
package com.sysato.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bravovio.player.render.VideoSurface;
import com.qx.youtube.view.YoutubePlayerView;
import com.sysato.tv.player.LivePlayerFragment;
import com.sysato.tv.player.YoutubePlayerFragment;
import com.sysato.tv.vip.purchaseservice.BuyTipsActivity;
import com.sysato.tvboy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testsupport.AppTestRunner;

/**
 * The live screens: the live link's channel list, where a free channel opens the live screen on it and a
 * charged one its pay page, and the free channel's stream plays; a YouTube link's live screen plays in the web player.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class LivePlayActivityTest {
    @Before
    public void setUp() {
        Screens.start();
    }

    private static View row(LivePlayActivity live, String text) {
        // Takes the first view with a click listener whose subtree shows the text, so the click
        // reaches the row's listener rather than its label.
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
        // The next screen starts asynchronously, so its intent is caught inside the wait; the
        // one-element array lets the lambda store it and is reused for the free channel.
        Screens.waitUntil("the pay page", () -> (opened[0] = shadowOf(live).getNextStartedActivity()) != null);
        assertEquals(BuyTipsActivity.class.getName(), opened[0].getComponent().getClassName());
        // The pay page learns which service is charged from the service_type extra.
        assertEquals("live", opened[0].getStringExtra("service_type"));

        row(live, "Late night piano").performClick();
        Screens.waitUntil("the live screen", () -> (opened[0] = shadowOf(live).getNextStartedActivity()) != null);
        assertEquals(LiveActivity.class.getName(), opened[0].getComponent().getClassName());
        // The channel id travels as a string extra, not an int.
        assertEquals("21", opened[0].getStringExtra("live_id"));
        // the host's part: the media player is told about the stand-in's stream of the channel, which starts rendering
        ShadowMediaPlayer.MediaInfo stream = new ShadowMediaPlayer.MediaInfo(60000, 0);
        stream.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Keyed by the stream URL with no headers, and registered before the activity is set up,
        // so the media player finds it when its data source is set.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://live.media-hub.example/hls/live/piano/index.m3u8", null), stream);
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, opened[0]).setup();
        final LiveActivity screen = controller.get();
        Fragment player = screen.getSupportFragmentManager().findFragmentById(R.id.live_container);
        assertTrue(String.valueOf(player), player instanceof LivePlayerFragment);
        VideoSurface surface = (VideoSurface) Screens.find(Screens.content(screen), v -> v instanceof VideoSurface);
        // The surface callback is invoked by hand so the player gets a surface to render on; until
        // then loading stays visible.
        surface.surfaceCreated(surface.getHolder());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.live_loading).getVisibility());
        Screens.waitUntil("the channel playing", () -> screen.findViewById(R.id.live_loading).getVisibility() == View.GONE);
        controller.pause().stop().destroy(); // releases the player
    }

    @Test
    public void youtubeLinkPlaysInTheWebPlayer() throws Exception {
        LiveActivity screen = Robolectric.buildActivity(LiveActivity.class,
                Screens.route("kankantv://youtube/dQw4w9WgXcQ")).setup().get();
        Fragment player = screen.getSupportFragmentManager().findFragmentById(R.id.live_container);
        assertTrue(String.valueOf(player), player instanceof YoutubePlayerFragment);
        final YoutubePlayerView web = (YoutubePlayerView) Screens.find(Screens.content(screen), v -> v instanceof YoutubePlayerView);
        assertNotNull(web);
        // The web view loads its page asynchronously; once loadDataWithBaseURL has run, the page
        // must embed the video id from the link.
        Screens.waitUntil("the player page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("videoId: \"dQw4w9WgXcQ\""));
    }
}
