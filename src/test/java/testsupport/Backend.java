package testsupport;

import stubs.backend.BackendServer;

/** Starts the backend stand-in once per JVM (class loader) and points the JVM's HTTP proxy at it. */
public final class Backend {
    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer start() {
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        String port = String.valueOf(server.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        // only the server itself is reached directly; every host the app names goes through the proxy
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        return server;
    }
}
