/*
 * Sends UDP play commands from a loopback socket to the TVPlayerService that setUp creates, then
 * reads Robolectric's record of started activities to find the screen each command opened. Each
 * command is a JSON envelope addressed from phone-1 to tv-1 with a rising sequence number, and it
 * carries the play request as a JSON string. For that reason setUp sets the device id to tv-1 and
 * tearDown restores it. The checks cover the extras that QxPlayerActivity is started with,
 * including the position converted from seconds to milliseconds.
 */
package com.bravovio.ssdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.bravovio.AppEnvironment;
import com.sysato.tv.activity.HomeActivity;
import com.sysato.tv.activity.Screens;
import com.sysato.tv.player.qx.QxPlayerActivity;
import com.sysato.tv.services.TVPlayerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testsupport.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A phone's "play this" reaches the TV over the LAN multicast group the player service joins, and opens the player
 * on the phone's video, episode, source and position: with no screen of the app left (through the records screen),
 * on another screen, and over a playing video.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land-television")
public class SsdpServiceTest {
    /**
     * The id is captured when the test object is built, before setUp replaces it, so tearDown can
     * put the earlier value back.
     */
    private final String androidId = AppEnvironment.androidId;
    private Application app;
    private ServiceController<TVPlayerService> service;
    /**
     * Counts commands within one test; each new command gets the next number, so the service does
     * not drop it as a repeat.
     */
    private int sequence;

    @Before
    public void setUp() {
        Screens.start();
        AppEnvironment.androidId = "tv-1";
        app = RuntimeEnvironment.getApplication();
        // The service is only created, neither started nor bound; in these tests that is enough
        // for commands to reach it.
        service = Robolectric.buildService(TVPlayerService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        AppEnvironment.androidId = androidId;
    }

    /** The phone sends its play command; returns the screen it opens. */
    private Intent phonePlays(int video, int episode, String site, int seconds, Class<?> screen) throws Exception {
        String play = new JSONObject().put("type", "play").put("video_id", video).put("episode_id", episode)
                .put("site_type", site).put("position", seconds).toString();
        byte[] command = new JSONObject().put("type", "command").put("udid", "phone-1").put("to", "tv-1")
                .put("n", ++sequence).put("access_token", "tok").put("command", play).toString().getBytes("UTF-8");
        long deadline = System.currentTimeMillis() + 10000;
        try (DatagramSocket phone = new DatagramSocket()) {
            while (true) {
                assertTrue("no " + screen.getSimpleName() + " started", System.currentTimeMillis() < deadline);
                // resent until the receiver thread is up; SsdpService drops repeats of a sequence number
                phone.send(new DatagramPacket(command, command.length, InetAddress.getLoopbackAddress(), 8013));
                Thread.sleep(100);
                // The main looper is idled after each send, so any activity start the service
                // posts has run before the started list is read.
                shadowOf(Looper.getMainLooper()).idle();
                // All started activities are drained; intents for other screens are skipped, so
                // only the wanted class ends the loop.
                for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                    if (screen.getName().equals(started.getComponent().getClassName())) {
                        return started;
                    }
                }
            }
        }
    }

    private static void assertPlays(Intent player, int video, int episode, String site, int position) {
        assertEquals(QxPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video, player.getIntExtra("video_id", -1));
        assertEquals(episode, player.getIntExtra("episode_id", -1));
        assertEquals(site, player.getStringExtra("site_type"));
        // The position is checked in milliseconds: a phone position of 90 seconds arrives as
        // 90000.
        assertEquals(position, player.getIntExtra("cur_position", -1));
    }

    @Test
    public void playCommandWithNoScreenLeftOpensThePlayerThroughTheRecordsScreen() throws Exception {
        // With no screen open, the command starts HomeActivity carrying the video id, and setting
        // that screen up from the intent is what starts the player.
        Intent home = phonePlays(1002, 100201, "demo", 90, HomeActivity.class);
        assertEquals(1002, home.getIntExtra("video_id", -1));
        HomeActivity records = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertPlays(shadowOf(records).getNextStartedActivity(), 1002, 100201, "demo", 90000);
    }

    @Test
    public void playCommandOnAnotherScreenOrOverAPlayingVideoOpensThePlayerOnIt() throws Exception {
        // the system hands a screen that binds the service its binder
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TVPlayerService.class),
                service.get().onBind(null));
        // The home screen is set up and the looper idled before the command is sent, so the
        // binding is already in place when the command arrives.
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent player = phonePlays(2003, 200302, "demo", 60, QxPlayerActivity.class);
        assertPlays(player, 2003, 200302, "demo", 60000);

        // while that one plays, the next command replaces it
        Robolectric.buildActivity(QxPlayerActivity.class, player).setup();
        Intent next = phonePlays(1002, 100201, "mirror", 30, QxPlayerActivity.class);
        assertPlays(next, 1002, 100201, "mirror", 30000);
        // CLEAR_TOP on the second player intent is what lets it take the place of the player
        // already open, rather than stacking on top of it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
