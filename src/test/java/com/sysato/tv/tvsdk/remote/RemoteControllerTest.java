package com.sysato.tv.tvsdk.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bravovio.util.LocalStore;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.tv.activity.VideoDetailActivity;
import com.sysato.tv.tvsdk.message.Message2;
import com.sysato.tv.tvsdk.services.PayAndLoginService;
import com.sysato.tv.tvsdk.truecolor.SysatoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

import testsupport.AppTestRunner;

/** A phone hands the TV its login token and item commands over UDP, to the remote the app's start runs in PayAndLoginService. */
@RunWith(AppTestRunner.class)
public class RemoteControllerTest {
    private Application app;
    private ServiceController<PayAndLoginService> service;
    private DatagramSocket phone;

    /** Creates the service the app's start asked for (Robolectric records the start but creates no service). */
    public static ServiceController<PayAndLoginService> startedService(Application app) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (PayAndLoginService.class.getName().equals(i.getComponent().getClassName())) {
                return Robolectric.buildService(PayAndLoginService.class, i).create();
            }
        }
        throw new AssertionError("the app did not start PayAndLoginService");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = startedService(app);
        phone = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        phone.setSoTimeout(5000);
    }

    @After
    public void tearDown() {
        service.destroy();
        phone.close();
    }

    private void sendToken(String token) throws Exception {
        Message2.TokenMessage message = new Message2.TokenMessage();
        message.token = token;
        send(message);
    }

    /** An item command: "0" favourite, "1" unfavourite, "2" introduce. */
    private void sendItem(String command, int videoId) throws Exception {
        Message2.ItemExtraMessage message = new Message2.ItemExtraMessage();
        message.msg = command;
        message.itemId = String.valueOf(videoId);
        send(message);
    }

    private void send(Message2 message) throws Exception {
        ByteBuffer buffer = ByteBuffer.allocate(508);
        message.encode(buffer);
        phone.send(new DatagramPacket(buffer.array(), buffer.limit(),
                InetAddress.getByName("127.0.0.1"), RemoteController.port));
    }

    @Test
    public void phoneTokenIsStoredAndOpensTheLoginScreen() throws Exception {
        sendToken("phone-token");

        Intent started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(SysatoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(8, started.getIntExtra("auto_action", 0));
        assertEquals("remote", started.getStringExtra("from_where"));
        assertEquals("phone-token", LocalStore.getString(app, "user_token", null));
    }

    private static void await(String what, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void phoneItemCommandsFavouriteUnfavouriteAndIntroduceAVideo() throws Exception {
        sendItem("0", 1003);
        await("favourite added", () -> VideoDao.isFavorite(1003));
        assertEquals("The Quiet Year", VideoDao.getFavoriteVideos(false, 10).get(0).showTitle); // from the catalogue
        await("favourites page told", () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.sysato.tv.intent.action.update_favorite".equals(i.getAction())));

        sendItem("1", 1003);
        await("favourite removed", () -> !VideoDao.isFavorite(1003));

        sendItem("2", 1003);
        await("detail page opened", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1003, started.getIntExtra("video_id", -1));
    }

    @Test
    public void tokenOfAnotherUserIsAnsweredWithPingAndNotStored() throws Exception {
        LocalStore.putString(app, "user_token", "tv-user");
        sendToken("someone-else");

        byte[] reply = new byte[508];
        DatagramPacket packet = new DatagramPacket(reply, reply.length);
        phone.receive(packet);
        ByteBuffer answer = ByteBuffer.wrap(reply, 0, packet.getLength()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(13, Message2.fromBuffer(answer).getType());
        assertEquals("tv-user", LocalStore.getString(app, "user_token", null));
    }
}
