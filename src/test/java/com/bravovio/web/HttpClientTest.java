package com.bravovio.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravovio.AppEnvironment;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.sysato.tv.models.api.ApiGetRVResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import testsupport.AppTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private volatile Headers seenHeaders;
    private volatile String seenUri;
    private final List<Object> events = new ArrayList<>();

    public static class Page {
        public List<String> data;
        public int total;
    }

    @Before
    public void startServer() throws Exception {
        // reached as the JVM's HTTP proxy, the way the app reaches the backend stand-in
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 4);
        server.createContext("/", exchange -> {
            seenHeaders = exchange.getRequestHeaders();
            seenUri = exchange.getRequestURI().toString();
            String path = exchange.getRequestURI().getPath();
            String body;
            int code = 200;
            if (path.endsWith("/rv")) {
                body = "{\"status\":\"success\",\"data\":[{\"id\":15634,\"episodes_id\":[252391]}]}";
            } else if (path.endsWith("/pages")) {
                boolean first = seenUri.contains("offset=0");
                body = first ? "{\"data\":[\"a\",\"b\"],\"total\":3}" : "{\"data\":[\"c\"],\"total\":3}";
            } else {
                code = 500;
                body = "{}";
            }
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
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

    private ApiResponse sendAndWait(HttpRequest request, Class<?> resultClass) throws Exception {
        final ApiResponse[] answer = new ApiResponse[1];
        HttpClient.send(request, resultClass, response -> answer[0] = response);
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", answer[0]);
        return answer[0];
    }

    @Test
    public void answerIsParsedIntoTheModelAndRequestCarriesTheDefaultHeaders() throws Exception {
        ApiResponse response = sendAndWait(
                HttpRequest.get("http://station.media-hub.example/api/videos/rv").addQuery("id", 7), ApiGetRVResult.class);

        ApiGetRVResult result = (ApiGetRVResult) response.data;
        assertTrue(result.isSuccess());
        assertEquals(15634, result.dataBeans[0].itemId);
        assertArrayEquals(new int[] {252391}, result.dataBeans[0].episodeIds);
        // OsApplication's start ran AppEnvironment.init: its default headers and queries go with every request
        assertEquals("station.media-hub.example", seenHeaders.getFirst("Host"));
        assertEquals(AppEnvironment.packageName, seenHeaders.getFirst("Client-Package"));
        assertTrue(seenUri, seenUri.contains("?id=7&") && seenUri.contains("_package=" + AppEnvironment.packageName));
        // the last answer of a model stays available
        assertEquals(15634, HttpClient.getCached(ApiGetRVResult.class).dataBeans[0].itemId);
    }

    @Test
    public void failedRequestGivesNoData() throws Exception {
        assertNull(sendAndWait(HttpRequest.get("http://station.media-hub.example/api/broken"), ApiGetRVResult.class).data);
    }

    @Subscribe
    public void onEvent(ResultEvent<String> event) {
        events.add(new ArrayList<>(event.data));
        events.add(event.hasMore);
    }

    @Test
    public void pagedRequestCollectsItemsUntilTheTotal() throws Exception {
        EventBus bus = new EventBus();
        bus.register(this);
        for (int page = 1; page <= 2; page++) {
            HttpClient.send(HttpRequest.get("http://station.media-hub.example/api/pages").setGetMore(true),
                    Page.class, bus, 1009, null);
            for (int i = 0; i < 500 && events.size() < 2 * page; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals(4, events.size());
        assertEquals(java.util.Arrays.asList("a", "b"), events.get(0));
        assertEquals(true, events.get(1));
        assertEquals(java.util.Arrays.asList("a", "b", "c"), events.get(2));
        assertEquals(false, events.get(3));
    }
}
