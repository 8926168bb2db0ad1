/*
 * Builds detail pages from the intents the router starts for video links and drives them with
 * clicks and remote key events. setUp saves the device class and tearDown restores it; tearDown
 * also deletes the play record, favourite and queued download the tests create, since the
 * databases stay open across tests. The download test plays the system's part itself, passing each
 * started DownloadService command to a service built by Robolectric until the download finishes.
 * The YouTube test checks the player screen's log lines in order, reduced by playerEvents.
 */
package com.sysato.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.bravovio.AppEnvironment;
import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.download.manager.VideoDownloadManager;
import com.sysato.download.services.DownloadService;
import com.sysato.tv.EpisodePanel;
import com.sysato.tv.EpisodePickerView;
import com.sysato.tv.models.api.video.VideoRelated;
import com.sysato.tv.player.qx.QxPlayerActivity;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.view.item.VideoDetailBtnItem;
import com.sysato.tvboy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import testsupport.AppTestRunner;
import testsupport.HomeStart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The detail page of a video link, from the backend stand-in: related videos, favourite, continue into the player,
 * and download.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class VideoDetailActivityTest {
    /**
     * The device class setUp found; the download test sets the tablet flag, and tearDown puts this
     * value back.
     */
    private boolean tablet;

    @Before
    public void setUp() {
        Screens.start();
        tablet = AppEnvironment.isTablet;
    }

    @After
    public void tearDown() {
        AppEnvironment.isTablet = tablet;
        // the databases stay open across the tests of one sandbox
        VideoDao.deletePlayRecord(2003);
        VideoDao.deleteFavoriteById(2003);
        // Only the download test queues this episode, so the removal runs only when a download for
        // it exists.
        if (VideoDownloadManager.findByEpisode(1004, 100401) != null) {
            VideoDownloadManager.remove(VideoDownloadManager.findByEpisode(1004, 100401));
        }
    }

    private static void click(VideoDetailActivity detail, String text) {
        // Clicks the detail button whose own subtree shows the text; if no button shows it, find
        // returns null and the click throws.
        Screens.find(Screens.content(detail), v -> v instanceof VideoDetailBtnItem && Screens.withText(v, text) != null).performClick();
    }

    /**
     * A down followed by an up, so the screen sees one complete press of the centre key.
     */
    private static void ok(VideoDetailActivity detail) {
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    @Test
    public void videoLinkShowsTheDetailCanBeFavouritedAndContinuesWhereTheHistoryLeftOff() throws Exception {
        // Watched up to episode 200303 at position 60, so continuing has to open that episode and
        // not the first one.
        VideoDao.savePlayRecord(2003, 200303, "demo", "http://img.media-hub.example/poster/2003.png", "The Jade Court", 60, 0, 0);
        final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
                Screens.route("truecolor-kankan://videos/2003")).setup().get();
        Screens.waitUntil("the detail with related videos", () -> Screens.withText(Screens.content(detail), "The Jade Court") != null
                && !Screens.tags(Screens.content(detail), VideoRelated.VideoRelatedItem.class).isEmpty());

        // After the click, both the database and the button's label have to show the favourite.
        click(detail, detail.getString(R.string.favorite));
        assertTrue(VideoDao.isFavorite(2003));
        assertNotNull(Screens.withText(Screens.content(detail), detail.getString(R.string.favorited)));

        // the unlock status is checked, then the player opens on the episode of the history
        click(detail, detail.getString(R.string.continue_play));
        // Polls, because the player is started only once the unlock check has answered.
        final Intent[] player = new Intent[1];
        Screens.waitUntil("the player", () -> (player[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(QxPlayerActivity.class.getName(), player[0].getComponent().getClassName());
        assertEquals(2003, player[0].getIntExtra("video_id", -1));
        assertEquals(200303, player[0].getIntExtra("episode_id", -1));
    }

    @Test
    public void unknownVideoShowsTheErrorStateWithItsRetryHint() throws Exception {
        // A different link scheme and an id the backend does not have; the error view has to show
        // exactly these three texts, in this order.
        final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
                Screens.route("kankantv://detail/987654")).setup().get();
        Screens.waitUntil("the error state", () -> HomeStart.shownTexts(detail.findViewById(R.id.state_error))
                .equals(Arrays.asList("Loading failed", "Press", "to retry")));
    }

    @Test
    public void downloadButtonQueuesTheChosenEpisodeAndSourceWhichDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The download path checks storage, so it is reported mounted, and registerStats gives the
        // path 100000 blocks in all, with 50000 free and 50000 available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(AppPrefs.getDeviceId(), 100000, 50000, 50000);
        final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
                Screens.route("truecolor-kankan://videos/1004")).setup().get();
        Screens.waitUntil("the detail", () -> Screens.withText(Screens.content(detail), "Steel River") != null);
        View download = Screens.find(Screens.content(detail),
                v -> v instanceof VideoDetailBtnItem && Screens.withText(v, detail.getString(R.string.download)) != null);
        // Presses right at most four times and stops as soon as the download button is selected,
        // so an extra button in the row cannot move focus past it.
        for (int i = 0; i < 4 && !download.isSelected(); i++) { // from Play along the buttons
            detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        ok(detail);
        final EpisodePickerView[] panel = new EpisodePickerView[1];
        // Waits for the picker panel and its list of sources before the OK presses that choose
        // from them.
        Screens.waitUntil("the sources", () -> (panel[0] = (EpisodePickerView) Screens.find(Screens.content(detail),
                v -> v instanceof EpisodePickerView)) != null && panel[0].hasVideoSite());
        // One OK per level: episode, first source, first definition.
        for (int i = 0; i < 3; i++) { // the episode, its first source, its first definition
            ok(detail);
        }
        // Null when nothing was queued, which the next check reports.
        DownloadInfo queued = VideoDownloadManager.findByEpisode(1004, 100401);
        assertNotNull("no download queued", queued);
        assertEquals("Steel River Full film", queued.showTitle);

        // the system hands the download service its commands; a tablet's run takes every segment
        AppEnvironment.isTablet = true;
        // Only created here; each command reaches it through startCommand in the loop below.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // Each round passes every recorded start aimed at DownloadService to the service and idles
        // the main looper, then sleeps 25 ms so download threads can run; the loop ends when
        // status reaches 2 or after 15 s.
        for (long end = System.currentTimeMillis() + 15000; queued.status != 2 && System.currentTimeMillis() < end; Thread.sleep(25)) {
            for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; ) {
                if (DownloadService.class.getName().equals(command.getComponent().getClassName())) {
                    // Flags 0 and start id 1 for every command.
                    service.withIntent(command).startCommand(0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the loop stopped on the time limit, the status text differs and the test fails here.
        assertEquals("Downloaded", VideoDownloadManager.getStatusText(app, queued));
    }

    @Test
    public void rightFromPlayOnAFilmSkipsItsHiddenEpisodeButton() throws Exception {
        final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
                Screens.route("truecolor-kankan://videos/1004")).setup().get();
        Screens.waitUntil("the detail", () -> Screens.withText(Screens.content(detail), "Steel River") != null);
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // A single right press from Play has to reach the download button, so nothing between them
        // can take focus on a film.
        assertTrue(detail.findViewById(R.id.detail_download).isSelected());
    }

    @Test
    public void youTubeVideoPlaysInTheYouTubePlayerOnItsYouTubeId() throws Exception {
        final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
                Screens.route("truecolor-kankan://videos/1001")).setup().get();
        Screens.waitUntil("the detail", () -> Screens.withText(Screens.content(detail), "Harbour Lights") != null);
        detail.findViewById(R.id.detail_play).performClick(); // "Play", or "Continue" after an earlier watch
        final Intent[] player = new Intent[1];
        // While the episode panel is shown, each round presses centre to choose the episode; the
        // poll ends once any activity has been started.
        Screens.waitUntil("the player", () -> {
            if (Screens.find(Screens.content(detail), v -> v instanceof EpisodePanel) != null) {
                detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)); // the episode
            }
            return (player[0] = shadowOf(detail).getNextStartedActivity()) != null;
        });
        assertEquals(YoutubeOriginalApiVideoPlayerActivity.class.getName(), player[0].getComponent().getClassName());
        assertEquals("dQw4w9WgXcQ", player[0].getStringExtra("youtube_video_id"));

        // the player screen asks the episode's YouTube ids, cues the first and plays it once loaded; Enter pauses
        YoutubeOriginalApiVideoPlayerActivity youtube = Robolectric.buildActivity(YoutubeOriginalApiVideoPlayerActivity.class,
                player[0]).setup().get();
        // Polls the log, because playback starts only after the player's load callbacks have run.
        Screens.waitUntil("the video playing", () -> playerEvents().contains("onVideoStarted"));
        youtube.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Runs the work the key event posted, so the pause is logged before the list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        // The whole sequence must match, so a missing, extra or reordered callback fails here.
        assertEquals(Arrays.asList("getData", "onInitializationSuccess", "onInitializationSuccess: dQw4w9WgXcQ", "onLoading", "onLoaded",
                "onPlaying", "onVideoStarted", "dispatchKeyEvent", "onPaused"), playerEvents());
    }

    /** What the YouTube player screen logged, without the values after a colon (its own id aside). */
    private static List<String> playerEvents() {
        // Lines that contain the id are kept whole; any other line is cut at its first colon, so
        // "onLoading: x" becomes "onLoading".
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YoutubeOriginalApiVideo")) {
            events.add(item.msg.contains("dQw4w9WgXcQ") ? item.msg : item.msg.replaceAll(":.*", ""));
        }
        return events;
    }
}
