package com.sysato.tv.tvsdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.bravovio.AppEnvironment;
import com.bravovio.util.SecurityUtils;
import com.sysato.tv.tvsdk.remote.RemoteController;
import com.sysato.tv.tvsdk.remote.RemoteControllerTest;
import com.sysato.tv.tvsdk.services.PayAndLoginService;
import com.sysato.tv.tvsdk.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import testsupport.AppTestRunner;

/** The local HTTP API a phone app calls on the TV, as the app's start runs it in PayAndLoginService. */
@RunWith(AppTestRunner.class)
public class LocalApiHandlerTest {
    private Application app;
    private ServiceController<PayAndLoginService> service;
    private int port;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // 127.0.0.1, stored low byte first as Android does
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        if (AppEnvironment.androidId == null) {
            AppEnvironment.androidId = "tv-android-id"; // a device has one; Robolectric's settings hold none
        }
        service = RemoteControllerTest.startedService(app);
        // the HTTP API listens on the remote's port number
        port = RemoteController.port;
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private static String text(HttpURLConnection connection) throws Exception {
        return new String(bytes(connection), "UTF-8");
    }

    private static byte[] bytes(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private HttpURLConnection open(String pathAndQuery) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + pathAndQuery).openConnection();
    }

    @Test
    public void servesTheIconOfAnInstalledApp() throws Exception {
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.player",
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        HttpURLConnection connection = open("/apps/icon/com.example.player.png");
        assertEquals(200, connection.getResponseCode());
        assertEquals("image/jpeg", connection.getContentType());
        assertTrue(bytes(connection).length > 0);

        assertTrue(text(open("/apps/icon/no.such.app.png")).contains("package name nout found"));
    }

    @Test
    public void answersOnlySignedRequests() throws Exception {
        assertTrue(text(open("/getQXHistories?page=1")).contains("sign error"));

        String sign = SecurityUtils.computeSign(Md5Util.hexDigest(AppEnvironment.androidId),
                "http://127.0.0.1:" + port + "/getQXHistories", "&page=1");
        String answer = text(open("/getQXHistories?page=1&sign=" + sign));
        assertTrue(answer, answer.contains("no install qx tv"));
    }
}
