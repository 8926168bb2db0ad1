// Stand-in for the ForceTV P2P engine, a device-side native program that can't be had here. It is
// plain: it answers the engine's control calls on the local proxy port 127.0.0.1:9901 (switch_chan,
// stop_all_chan) and serves no stream, since there is no P2P network behind it.
package cn.braletor.ott.ui.andr.cibnplay.p2p;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class ForceTV {
    private static final int PORT = 9901;
    private static boolean enabled;
    private static HttpServer server;
    private static String channel;

    /** Starts the engine. When the port is taken, the engine already running there answers. */
    public static synchronized void init(Context context) {
        enabled = true;
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 8);
            server.createContext("/", ForceTV::handle);
            server.start();
        } catch (IOException e) {
            server = null;
        }
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    /** Stops the server outside the lock: its dispatcher thread may be waiting for the lock in handle. */
    public static void release() {
        HttpServer stopping;
        synchronized (ForceTV.class) {
            enabled = false;
            channel = null;
            stopping = server;
            server = null;
        }
        if (stopping != null) {
            stopping.stop(0);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        int status = 200;
        String body;
        synchronized (ForceTV.class) {
            if ("/cmd.xml".equals(path) && query != null && query.contains("cmd=switch_chan")) {
                channel = param(query, "id");
                body = "<result>ok</result>";
            } else if ("/api".equals(path) && "func=stop_all_chan".equals(query)) {
                channel = null;
                body = "ok";
            } else {
                status = path.equals("/" + channel + ".ts") ? 503 : 404;
                body = status == 503 ? "no P2P network" : "unknown channel";
            }
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }
}
