/*
 * Tests for QxPlayerActivity that build it from the detail screen's extras and then act as the
 * media host themselves: each test registers its stream's length with ShadowMediaPlayer, fires the
 * pre-roll VideoView's prepared and completion listeners by hand, and polls with await while the
 * main looper's clock is moved forward. The open helper, await and find are shared by every test.
 * Play rows are read back through VideoDao. tearDown restores the tablet flag and removes the 1002
 * row, because both outlive a single test.
 */
package com.sysato.tv.player.qx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.bravovio.AppEnvironment;
import com.bravovio.ad.PreCinemaAdView;
import com.bravovio.player.render.VideoSurface;
import com.bravovio.util.DeviceUtils;
import com.bravovio.util.LocalStore;
import com.sysato.db.VideoDb.HistoryRecord;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.tv.view.ad.RecommendAdView;
import com.sysato.tv.vip.purchaseservice.BuyTipsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

import testsupport.AppTestRunner;

/**
 * The player, from the extras the detail screen sends: a film plays after its pre-roll ad, with the
 * recommend ad over it, to its end, and its history is saved (also when BACK leaves it); a VIP film of a guest opens
 * the buy screen.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class QxPlayerActivityTest {
    /**
     * Captured before a test overwrites the flag, so that tearDown can put back the value the
     * sandbox started with.
     */
    private final boolean tablet = AppEnvironment.isTablet;

    @After
    public void tearDown() {
        AppEnvironment.isTablet = tablet;
        VideoDao.deletePlayRecord(1002); // the databases stay open across the tests of one sandbox
    }

    /**
     * setup() runs the player through create, start and resume. The surface callback is then
     * called directly so that playback has a surface to render on. If no visible VideoSurface
     * exists, find returns null and this helper throws.
     */
    private static ActivityController<QxPlayerActivity> open(int video, int episode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QxPlayerActivity.class);
        intent.putExtra("video_id", video);
        intent.putExtra("episode_id", episode);
        intent.putExtra("is_children_video", false);
        intent.putExtra("add_ad", true);
        ActivityController<QxPlayerActivity> player = Robolectric.buildActivity(QxPlayerActivity.class, intent).setup();
        VideoSurface surface = find(player.get().getWindow().getDecorView(), VideoSurface.class);
        surface.surfaceCreated(surface.getHolder());
        return player;
    }

    @Test
    public void filmPlaysAfterItsPreRollWithTheRecommendAdToItsEndAndItsHistoryIsSaved() throws Exception {
        AppEnvironment.isTablet = DeviceUtils.isTablet(RuntimeEnvironment.getApplication()); // read once per process
        // the host's part: the media player of the host is told about the stand-in's stream
        String stream = "http://media.media-hub.example/hls/1002/100201/index.m3u8";
        // MediaInfo(3000, 0) gives a 3 s film with no preparation delay, so the film reaches its
        // end after about 30 await rounds of 100 ms each.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream, null), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A stored zero marks that no interstitial has been shown yet.
        LocalStore.putInt(RuntimeEnvironment.getApplication(), "last_interstitial_time", 0); // none shown yet (the store outlives a test)
        final QxPlayerActivity player = open(1002, 100201).get();

        // the pre-roll of the ad configuration (pixelmedia-pre) covers the film
        final VideoView[] ad = new VideoView[1];
        await("the pre-roll", () -> (ad[0] = find(player.getWindow().getDecorView(), VideoView.class)) != null
                && shadowOf(ad[0]).getVideoPath() != null);
        assertEquals("http://media.media-hub.example/media/9001/1/0.mp4", shadowOf(ad[0]).getVideoPath());
        ShadowVideoView shadowAd = shadowOf(ad[0]); // the host's part: the ad video is prepared, later it ends
        shadowAd.getOnPreparedListener().onPrepared(null);
        // Fifty rounds move the clock 5 s with the ad prepared but unfinished, which is longer
        // than the 3 s film. If the film played under the ad, it would already have ended and the
        // player would be finishing.
        for (int i = 0; i < 50; i++) {
            idle();
        }
        assertFalse("the film played under the pre-roll", player.isFinishing());
        // Completing the ad hands over to the film, and the pre-roll view must be gone or hidden
        // after that.
        shadowAd.getOnCompletionListener().onCompletion((MediaPlayer) null);
        idle();
        assertNull(find(player.getWindow().getDecorView(), PreCinemaAdView.class));

        await("the recommend ad", () -> {
            RecommendAdView recommend = find(player.getWindow().getDecorView(), RecommendAdView.class);
            return recommend != null && recommend.isShowing();
        });
        // The player finishes on its own once the 3 s stream ends, and its history row must exist
        // by then.
        await("the film's end", player::isFinishing);
        HistoryRecord record = VideoDao.getPlayRecord(1002, 100201);
        assertNotNull("no history saved", record);
        assertEquals("Noodle Kings Full film", record.showTitle);
        assertEquals("demo", record.siteType);
    }

    @Test
    public void backWhilePlayingSavesTheFilmsHistoryRow() throws Exception {
        AppEnvironment.isTablet = DeviceUtils.isTablet(RuntimeEnvironment.getApplication());
        String stream = "http://media.media-hub.example/hls/1002/100201/index.m3u8";
        // At 60 s this film cannot end during the test, so only BACK can be what stops it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream, null), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<QxPlayerActivity> controller = open(1002, 100201);
        final QxPlayerActivity player = controller.get();
        await("the pre-roll", () -> find(player.getWindow().getDecorView(), VideoView.class) != null
                && shadowOf(find(player.getWindow().getDecorView(), VideoView.class)).getVideoPath() != null);
        // The ad is never prepared in this test; its completion alone has to start the film.
        shadowOf(find(player.getWindow().getDecorView(), VideoView.class)).getOnCompletionListener().onCompletion((MediaPlayer) null);
        // The recommend ad appearing is taken as the sign that the film is playing.
        await("the film", () -> find(player.getWindow().getDecorView(), RecommendAdView.class) != null);

        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        Thread.sleep(300); // the player thread stops the film before the system stops the screen
        // The rest of the lifecycle runs after finishing, and only then is the saved row read.
        controller.pause().stop().destroy();
        HistoryRecord record = VideoDao.getPlayRecord(1002, 100201);
        assertNotNull("no history saved on BACK", record);
        assertEquals("Noodle Kings Full film", record.showTitle);
    }

    @Test
    public void vipFilmOfAGuestOpensTheBuyScreenInsteadOfPlaying() throws Exception {
        // No stream is registered and no user is signed in. The player is expected to open the buy
        // screen for 1003 and to store no row for it.
        final QxPlayerActivity player = open(1003, 100301).get();
        final Intent[] started = new Intent[1];
        await("buy screen", () -> (started[0] = shadowOf(player).getNextStartedActivity()) != null);
        assertEquals(BuyTipsActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("vip", started[0].getStringExtra("service_type"));
        assertNull(VideoDao.getPlayRecord(1003, -1));
    }

    /**
     * Moves the clock 100 ms and then sleeps 5 ms of real time, so work posted from other threads
     * can reach the looper.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(5);
    }

    /**
     * Polls until the condition is true and fails after 30 s of real time. Because each round
     * moves the clock 100 ms for only slightly more than 5 ms of real sleep, the clock runs many
     * times faster than real time.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what);
            }
            idle();
        }
    }

    /**
     * Searches depth-first and returns the first match that is itself VISIBLE. A GONE VideoView is
     * skipped, but a visible child inside a hidden parent still matches, because only the node's
     * own visibility is checked.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
