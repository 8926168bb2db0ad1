package com.bravovio.ssdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bravovio.AppEnvironment;
import com.sysato.tv.services.TVPlayerService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testsupport.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** A phone's "play this" reaches the TV over the LAN multicast group the player service joins. */
@RunWith(AppTestRunner.class)
public class SsdpServiceTest {

    @Test
    public void playCommandFromAPhoneOpensHomeWithTheVideo() throws Exception {
        String androidId = AppEnvironment.androidId;
        AppEnvironment.androidId = "tv-1";
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<TVPlayerService> service = Robolectric.buildService(TVPlayerService.class).create();
        try {
            String play = new JSONObject().put("type", "play").put("video_id", 7).put("episode_id", 3)
                    .put("site_type", "qq").put("position", 90).toString();
            byte[] command = new JSONObject().put("type", "command").put("udid", "phone-1").put("to", "tv-1")
                    .put("n", 1).put("access_token", "tok").put("command", play).toString().getBytes("UTF-8");
            Intent started = null;
            long deadline = System.currentTimeMillis() + 10000;
            try (DatagramSocket phone = new DatagramSocket()) {
                while (started == null) {
                    assertTrue("no activity started", System.currentTimeMillis() < deadline);
                    // resent until the receiver thread is up; SsdpService drops repeats of sequence 1
                    phone.send(new DatagramPacket(command, command.length, InetAddress.getLoopbackAddress(), 8013));
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                    started = shadowOf(app).getNextStartedActivity();
                }
            }
            assertEquals("com.sysato.tv.activity.HomeActivity", started.getComponent().getClassName());
            assertEquals(7, started.getIntExtra("video_id", -1));
            assertEquals(3, started.getIntExtra("episode_id", -1));
            assertEquals("qq", started.getStringExtra("site_type"));
            assertEquals(90000, started.getIntExtra("cur_position", -1));
        } finally {
            service.destroy();
            AppEnvironment.androidId = androidId;
        }
    }
}
