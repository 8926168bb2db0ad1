// Stand-in for the app's own servers (the .example hosts, kankan.%s, api.%s, station.*, tcconfig.%s, ...),
// which can't be had: one small HTTP server, reached as the JVM's HTTP proxy, that answers every host's paths
// from the catalogue in stubs/resources/backend/catalogue.json.
package stubs.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final Catalogue catalogue;

    private BackendServer(HttpServer server, ExecutorService executor, Catalogue catalogue) {
        this.server = server;
        this.executor = executor;
        this.catalogue = catalogue;
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static BackendServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        Catalogue catalogue = Catalogue.load();
        server.createContext("/", routes(catalogue));
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return new BackendServer(server, executor, catalogue);
    }

    static Router routes(Catalogue c) {
        Router r = new Router();
        Videos videos = new Videos(c);
        videos.register(r);
        new Station(c, videos).register(r);
        new Media(c).register(r);
        new Ads(c).register(r);
        new Account(c).register(r);
        return r;
    }

    /** The reports, tracks, pages and authorisations received so far (e.g. "track " + host + path + " " + parameters), oldest first. */
    public java.util.List<String> received() {
        synchronized (catalogue) {
            return new java.util.ArrayList<String>(catalogue.received);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendServer s = start(port);
        System.out.println("backend stand-in on 127.0.0.1:" + s.port());
    }
}
