package com.sysato.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qx.youtube.bridge.PlayerJsBridge;
import com.qx.youtube.view.YoutubePlayerView;
import com.sysato.tvboy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import testsupport.AppTestRunner;
import testsupport.HomeStart;

/** A YouTube video played from the launcher (its history tile's broadcast) opens the YouTube screen playing it. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start; keeps the launcher's screen-size statics apart from other tests
@Config(qualifiers = HomeStart.TV)
public class YouTubeActivityTest {
    @Test
    public void launcherPlaysAYouTubeVideoInTheYouTubeScreen() throws Exception {
        Activity launcher = HomeStart.launch();
        assertTrue(HomeStart.awaitFilled(launcher, 30000, Arrays.asList("The Jade Court")));
        launcher.sendBroadcast(new Intent("launcher_paly_video").putExtra("video_id", 1001)
                .putExtra("episode_id", 0)); // as the history tile sends it: a YouTube video, its first episode
        final Intent[] player = new Intent[1];
        // passing what the start opened by itself
        Screens.waitUntil("the YouTube screen", () -> (player[0] = Screens.started(launcher, YouTubeActivity.class)) != null);
        assertEquals("dQw4w9WgXcQ", player[0].getStringExtra("youtube_video_id")); // the data file's YouTube id

        Activity youtube = Robolectric.buildActivity(YouTubeActivity.class, player[0]).setup().get();
        YoutubePlayerView view = youtube.findViewById(R.id.player);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("videoId: \"dQw4w9WgXcQ\""));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog, until playback starts

        // the page's player reports it plays: the bridge hands the state on as the screen reads it
        ((PlayerJsBridge) shadowOf(view).getJavascriptInterface("QxYoutube")).onStateChange("playing");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
