package com.sysato.tv.player.cibn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.bravovio.player.render.VideoSurface;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.tv.activity.Screens;
import com.sysato.tv.activity.VideoDetailActivity;
import com.sysato.tv.util.ActionRouter;
import com.sysato.tvboy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

import testsupport.AppTestRunner;

/** A P2P channel (inner type 5) from its detail page: the P2P player plays the local stream url of the engine. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class CibnPlayerActivityTest {
    @After
    public void tearDown() {
        VideoDao.deletePlayRecord(5001); // the databases stay open across the tests of one sandbox
    }

    @Test
    public void p2pChannelPlaysTheEnginesLocalStream() throws Exception {
        Screens.start();
        // the host's part: the media player is told about the engine's local stream of channel 5001, which renders
        ShadowMediaPlayer.MediaInfo stream = new ShadowMediaPlayer.MediaInfo(60000, 0);
        stream.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:9901/5001.ts", null), stream);

        // the channel's detail page, from its link, opens the P2P player for inner type 5
        ActionRouter.route(RuntimeEnvironment.getApplication(), "truecolor-kankan://videos/5001", null);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
        await("the detail", () -> Screens.withText(detail.getWindow().getDecorView(), "Evening Channel") != null);
        detail.findViewById(R.id.detail_play).performClick();
        final Intent[] started = new Intent[1];
        await("the player", () -> (started[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(CibnPlayerActivity.class.getName(), started[0].getComponent().getClassName());

        ActivityController<CibnPlayerActivity> screen = Robolectric.buildActivity(CibnPlayerActivity.class, started[0]).setup();
        final CibnPlayerActivity player = screen.get();
        VideoSurface surface = (VideoSurface) Screens.find(player.getWindow().getDecorView(), v -> v instanceof VideoSurface);
        surface.surfaceCreated(surface.getHolder());
        // the pre-roll of the ad configuration plays first (the host's part: its video is prepared, then ends)
        final VideoView[] ad = new VideoView[1];
        await("the pre-roll", () -> (ad[0] = (VideoView) Screens.find(player.getWindow().getDecorView(), v -> v instanceof VideoView)) != null
                && shadowOf(ad[0]).getVideoPath() != null);
        shadowOf(ad[0]).getOnPreparedListener().onPrepared(null);
        shadowOf(ad[0]).getOnCompletionListener().onCompletion(null);
        // P2pController gives the engine's local url of the channel, which the player plays: the loading panel goes
        await("the channel playing", () -> Screens.find(player.getWindow().getDecorView(),
                v -> v instanceof ProgressBar && !(v instanceof SeekBar)) == null); // a progress bar that is no seek bar
        screen.pause().stop().destroy(); // stops the engine
    }

    /**
     * The clock moves no faster than real time: the player gives up on a channel whose url has not come after
     * about 20 s of its clock, and the P2P answer comes from other threads.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
