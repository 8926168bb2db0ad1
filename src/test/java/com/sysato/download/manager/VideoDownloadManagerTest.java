/*
 * Drives VideoDownloadManager end to end. add queues a download, deliverCommands replays the
 * queued service intents into one DownloadService, and awaitStatus polls the DownloadInfo while
 * running main-looper tasks. The status codes checked are 0 for paused, 2 for finished and 3 for
 * failed, matching the texts getStatusText returns. Records are also read back through VideoDao,
 * and load rebuilds the manager's list from the database. setUp and tearDown share the service and
 * the saved tablet flag, and tearDown removes both test videos' downloads because the databases
 * persist between tests.
 */
package com.sysato.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.bravovio.AppEnvironment;
import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.download.services.DownloadService;
import com.sysato.service.VideoApi;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.video.VideoSite;
import com.sysato.tv.settings.AppPrefs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestRunner;
import testsupport.Backend;

/**
 * Two episodes of a series downloaded from the backend stand-in as the player queues them: one from
 * the source with plain MP4 parts, one from the HLS source; then paused, resumed and reloaded.
 */
@RunWith(AppTestRunner.class)
public class VideoDownloadManagerTest {
    /**
     * VIDEO is the series id; PLAIN and HLS are two of its episode ids, fetched from the mirror
     * and demo sources.
     */
    private static final int VIDEO = 2001, PLAIN = 200101, HLS = 200102;
    private Application app;
    /**
     * A single instance gets every command, so a pause reaches the same service that runs the
     * download.
     */
    private ServiceController<DownloadService> service;
    /**
     * Keeps the global tablet flag as it was before setUp so tearDown can restore it for later
     * tests.
     */
    private boolean wasTablet;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reports external storage as mounted and registers 100000 blocks, 50000 free and 50000
        // available, for the path AppPrefs.getDeviceId() returns.
        ShadowStatFs.registerStats(AppPrefs.getDeviceId(), 100000, 50000, 50000);
        // a TV box is not a tablet, and a download still runs through all segments
        wasTablet = AppEnvironment.isTablet;
        AppEnvironment.isTablet = false;
        service = Robolectric.buildService(DownloadService.class).create();
    }

    @After
    public void tearDown() {
        AppEnvironment.isTablet = wasTablet;
        // Iterates over a copy because remove changes the manager's list; only videos 2001 and
        // 2002, the two these tests create, are removed.
        for (DownloadInfo d : new ArrayList<DownloadInfo>(VideoDownloadManager.getAll())) {
            if (d.videoId == VIDEO || d.videoId == 2002) {
                VideoDownloadManager.remove(d); // the databases stay open across the tests of one sandbox
            }
        }
    }

    /** Hands the service every command sent so far, in order, as the system does. */
    private void deliverCommands() {
        // getNextStartedService returns null once every intent sent so far has been taken, so each
        // command is passed to startCommand once, in send order.
        for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(command).startCommand(0, 1);
        }
    }

    private void awaitStatus(DownloadInfo info, int status) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about ten seconds, letting the background work progress and
        // posted main-thread updates run; on timeout the assert reports the last status.
        for (int i = 0; i < 400 && info.status != status; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(status, info.status);
    }

    /**
     * Counts every download_update broadcast since the application started; callers compare counts
     * before and after an action.
     */
    private int updateBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.sysato.tv.intent.action.download_update".equals(intent.getAction())) count++;
        }
        return count;
    }

    /**
     * Fails the test at once when the fetched list has no source of that type.
     */
    private static VideoSite.Site site(VideoSite sources, String type) {
        for (VideoSite.Site site : sources.sites) {
            if (type.equals(site.type)) return site;
        }
        throw new AssertionError("no source " + type);
    }

    @Test
    public void plainAndHlsEpisodesAreDownloadedPausedResumedAndReloaded() throws Exception {
        VideoInfo video = new VideoInfo();
        video.id = VIDEO;
        video.type = "tv";
        video.title = "Night Precinct";
        video.episodesCount = 6;
        // The source list is fetched once for the PLAIN episode and reused for HLS, so it must
        // contain both mirror and demo.
        VideoSite sources = VideoApi.getInstance().getVideoSite(1, VIDEO, PLAIN, null, true);

        DownloadInfo plain = VideoDownloadManager.add(app, video, PLAIN, site(sources, "mirror"), true);
        deliverCommands();
        awaitStatus(plain, 2);
        assertTrue(plain.segmentCount > 1);
        // A finished plain download keeps the index of its last part: with 3 parts the index is 2,
        // and files 0.mp4 to 2.mp4 must all be non-empty.
        assertEquals(plain.segmentCount - 1, plain.segmentIndex);
        for (int i = 0; i < plain.segmentCount; i++) {
            assertTrue(new File(plain.directory + i + ".mp4").length() > 0);
        }
        assertFalse(new File(plain.directory + "0.tmp").exists());
        assertTrue(updateBroadcasts() > 0);
        assertEquals("Downloaded", VideoDownloadManager.getStatusText(app, plain));

        // the HLS episode is paused once its source is known, then resumed
        int broadcasts = updateBroadcasts();
        DownloadInfo hls = VideoDownloadManager.add(app, video, HLS, site(sources, "demo"), true);
        deliverCommands();
        // Waits up to about two seconds for the first new update broadcast, so the pause arrives
        // after the HLS download has begun.
        for (int i = 0; i < 2000 && updateBroadcasts() == broadcasts; i++) {
            Thread.sleep(1);
        }
        VideoDownloadManager.pause(app, VIDEO, HLS);
        deliverCommands();
        // Gives the download thread time to stop before the main looper runs and the status is
        // read both in memory and from VideoDao.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, hls.status);
        assertTrue(VideoDownloadManager.getStatusText(app, hls).startsWith("Paused"));
        assertEquals(0, VideoDao.getDownloadsByVideo(VIDEO).get(HLS).status);

        VideoDownloadManager.start(app, VIDEO, HLS);
        deliverCommands();
        awaitStatus(hls, 2);
        // The finished HLS download leaves a local 0.m3u8: 4 #EXTINF entries split into 5 pieces
        // give 4, which must equal segmentCount. The playlist must hold no remote URL, and each
        // non-comment line must name a non-empty local file.
        String playlist = new String(Files.readAllBytes(new File(hls.directory + "0.m3u8").toPath()), StandardCharsets.UTF_8);
        assertTrue(hls.segmentCount > 1);
        assertEquals(hls.segmentCount, playlist.split("#EXTINF:").length - 1);
        assertFalse(playlist.contains("http"));
        for (String line : playlist.split("\n")) {
            if (!line.startsWith("#")) assertTrue(line, new File(line).length() > 0);
        }

        // after a restart the start reloads the list from the database
        VideoDownloadManager.load(app);
        deliverCommands();
        DownloadInfo reloaded = VideoDownloadManager.findByEpisode(VIDEO, PLAIN);
        assertEquals(2, reloaded.status);
        assertEquals(plain.directory, reloaded.directory);
        assertEquals(plain.segmentCount - 1, reloaded.segmentIndex);
        assertEquals(2, VideoDownloadManager.findByEpisode(VIDEO, HLS).status);
    }

    @Test
    public void downloadWithoutNetworkFailsAndSaysSo() throws Exception {
        VideoInfo video = new VideoInfo();
        video.id = 2002;
        video.type = "tv";
        video.title = "Spring in Seoul";
        video.episodesCount = 5;
        VideoSite sources = VideoApi.getInstance().getVideoSite(1, 2002, 200201, null, true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the download must end in status 3, show the Network error toast
        // and store the failed status in VideoDao.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        DownloadInfo download = VideoDownloadManager.add(app, video, 200201, site(sources, "mirror"), false);
        deliverCommands();
        awaitStatus(download, 3);
        assertEquals("Failed", VideoDownloadManager.getStatusText(app, download));
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        assertEquals(3, VideoDao.getDownloadsByVideo(2002).get(200201).status);
    }
}
