package com.bravovio.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import testsupport.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

@RunWith(AppTestRunner.class)
public class ImageLoaderTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 4);
        server.createContext("/", exchange -> {
            // the picture's width is the number in its name
            String name = exchange.getRequestURI().getPath().replaceAll("\\D", "");
            if (name.equals("3")) {
                try {
                    Thread.sleep(300); // the older poster arrives last
                } catch (InterruptedException ignored) {
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(Integer.parseInt(name), 2, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Test
    public void viewShowsThePictureOfTheUrlItWasLastGiven() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.loadImage("http://img.example/posters/3.png", view, 0);
        // the view is reused for another poster before the first one arrives
        ImageLoader.loadImage("http://img.example/posters/5.png", view, 0);
        for (int i = 0; i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            if (ImageCache.get("http://img.example/posters/3.png") != null
                    && ImageCache.get("http://img.example/posters/5.png") != null) {
                break;
            }
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(5, shown.getWidth());
        assertTrue(new File(ImageFileCache.getCachePath("http://img.example/posters/5.png")).isFile());
    }
}
