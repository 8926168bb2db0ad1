package com.qx.youtube.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.qx.youtube.bridge.PlayerJsBridge;
import com.qx.youtube.listener.YoutubePlayerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import testsupport.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class YoutubePlayerViewTest {

    @Test
    public void bridgeStateChangesReachTheListenerInUpperCase() {
        final List<String> states = new ArrayList<>();
        YoutubePlayerView view = new YoutubePlayerView(RuntimeEnvironment.getApplication());
        view.initialize("dQw4w9WgXcQ", "medium", new YoutubePlayerListener() {
            public void onInitialized() {}
            public void onReady(String ret) {}
            public void onStateChange(String state) { states.add(state); }
            public void onCurrentSecond(double second) {}
            public void onPlaybackQualityChange(String quality) {}
            public void onPlaybackRateChange(String rate) {}
            public void onError(String error) {}
            public void onApiChange(String api) {}
            public void onLog(String log) {}
        });
        String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("videoId: \"dQw4w9WgXcQ\""));

        PlayerJsBridge bridge = (PlayerJsBridge) shadowOf(view).getJavascriptInterface("QxYoutube");
        bridge.onStateChange("playing");
        assertTrue(view.isPlaying());
        bridge.onStateChange("paused");
        bridge.onStateChange("seeking");

        assertEquals(2, states.size());
        assertEquals("PLAYING", states.get(0));
        assertEquals("PAUSED", states.get(1));
        assertFalse(view.isPlaying());
    }
}
