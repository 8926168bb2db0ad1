/*
 * Plays two short segments through VideoPlayer with Robolectric's ShadowMediaPlayer and checks
 * that events arrive in order and that the position moved. Each segment is registered with a
 * duration and a buffer underrun. A local HTTP server on a free loopback port answers every
 * request, so the segment URLs are reachable. Player calls run on their own HandlerThread, while
 * the test thread advances the main looper's clock and samples the position until two completions
 * arrive. The callback's onCompletion starts the next segment itself, so the hand-over between
 * segments is driven as a caller would drive it.
 */
package com.bravovio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bravovio.player.render.VideoSurface;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import testsupport.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(AppTestRunner.class)
public class VideoPlayerTest {
    private HttpServer media;
    private HandlerThread playerThread;

    @Before
    public void startMediaHost() throws Exception {
        // answers AndroidMediaPlayer's reachability probe for the segment urls
        media = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 4);
        media.createContext("/", exchange -> {
            // A length of -1 sends no body, so the probe gets a 200 and nothing to read.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        media.start();
        playerThread = new HandlerThread("player");
        playerThread.start();
    }

    @After
    public void stop() {
        media.stop(0);
        // quit drops messages still queued on the player thread, so a post left over from this
        // test cannot run later.
        playerThread.quit();
    }

    @Test
    public void playsTwoSegmentsOneAfterTheOtherToTheEnd() throws Exception {
        String base = "http://127.0.0.1:" + media.getAddress().getPort() + "/";
        final String[] urls = {base + "seg0.mp4", base + "seg1.mp4"};
        final int[] durations = {2000, 1500};
        for (int i = 0; i < urls.length; i++) {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durations[i], 0);
            // Each segment stalls 500 ms in, for 100 ms; this underrun is what puts an info 701
            // and an info 702 between prepared and completion for each segment.
            info.scheduleBufferUnderrunAtOffset(500, 100);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(urls[i], null), info);
        }
        Application app = RuntimeEnvironment.getApplication();
        VideoSurface surface = new VideoSurface(app);
        final VideoPlayer player = new VideoPlayer(app, surface);
        // Every setDataSource and start call is posted through this handler, so the player is only
        // driven from the player thread.
        final Handler playerHandler = new Handler(playerThread.getLooper());
        final List<String> events = new CopyOnWriteArrayList<>();
        final int[] maxPosition = new int[1];
        player.setCallback(new VideoPlayer.PlaybackListener() {
            public void onBuffering(int percent) {}
            public boolean onError(int what, int extra) { events.add("error " + what); return true; }
            public boolean onInfo(int what, int extra) { events.add("info " + what); return true; }
            public void onPrepared() { events.add("prepared"); }
            public void onSeekComplete() {}
            public void onVideoSizeChanged(int width, int height) {}
            public String getSegmentUrl(int index) { return urls[index]; }

            public void onCompletion() {
                events.add("completion");
                // the caller plays the next segment, as PlaybackPresenter.playNext does
                if (player.hasNext()) {
                    playerHandler.post(() -> {
                        // The same arrays are passed again, and only the start index changes, from
                        // 0 to 1, selecting the second segment.
                        player.setDataSource(0, urls, durations, 1, null, null, 0);
                        player.start();
                    });
                }
            }
        });
        // The surface is never attached to a window here, so its creation is reported by hand
        // before playback starts.
        surface.surfaceCreated(surface.getHolder());
        playerHandler.post(() -> {
            player.setDataSource(0, urls, durations, 0, null, null, 0);
            player.start();
        });

        long deadline = System.currentTimeMillis() + 20000;
        while (Collections.frequency(events, "completion") < 2) {
            assertTrue("playback did not finish: " + events, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
            // The position is sampled on the test thread between loop steps, so it only has to be
            // above zero once for the final check to pass.
            maxPosition[0] = Math.max(maxPosition[0], player.getCurrentPosition());
        }

        // The full event list is compared, so an error, a repeated prepare or a missing info event
        // for either segment fails the test.
        assertEquals("[prepared, info 701, info 702, completion, prepared, info 701, info 702, completion]",
                events.toString());
        assertTrue("position never moved", maxPosition[0] > 0);
    }
}
