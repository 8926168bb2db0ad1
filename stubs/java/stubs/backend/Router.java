// Part of the backend stand-in (see BackendServer): dispatch on host and path.
package stubs.backend;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class Router implements HttpHandler {

    interface Endpoint {
        Reply handle(Req r) throws Exception;
    }

    private static final class Route {
        final String service;
        final Pattern path;
        final Endpoint endpoint;

        Route(String service, Pattern path, Endpoint endpoint) {
            this.service = service;
            this.path = path;
            this.endpoint = endpoint;
        }
    }

    private final List<Route> routes = new ArrayList<Route>();

    /**
     * service: the host's first label the route is for ("api", "station", "tcad"), or null for any host;
     * path: a regular expression over the whole path, its groups handed to the endpoint.
     */
    Router on(String service, String path, Endpoint endpoint) {
        routes.add(new Route(service, Pattern.compile(path), endpoint));
        return this;
    }

    Reply dispatch(Req r) throws Exception {
        for (Route route : routes) {
            if (route.service != null && !route.service.equals(r.service())) continue;
            Matcher m = route.path.matcher(r.path);
            if (!m.matches()) continue;
            r.groups = new String[m.groupCount()];
            for (int i = 0; i < r.groups.length; i++) r.groups[i] = m.group(i + 1);
            return route.endpoint.handle(r);
        }
        return Reply.notFound(r.host + r.path);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex);
            reply = dispatch(r);
            if (System.getProperty("backend.log") != null) {
                System.out.println("backend: " + r + " -> " + reply.status);
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
        }
        send(ex, reply);
    }

    /** Writes the reply, honouring "Range: bytes=N-M" on a successful answer (downloads resume with it). */
    private static void send(HttpExchange ex, Reply reply) throws IOException {
        byte[] body = reply.body;
        int status = reply.status;
        int from = 0, to = body.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (status == 200 && range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            try {
                // A suffix range such as bytes=-500 is read here as bytes 0 to 500, while HTTP
                // defines it as the last 500 bytes of the body.
                if (!ends[0].isEmpty()) from = Integer.parseInt(ends[0].trim());
                if (ends.length > 1 && !ends[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(ends[1].trim()));
                if (from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                    ex.sendResponseHeaders(416, -1);
                    ex.close();
                    return;
                }
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                status = 206;
            } catch (NumberFormatException ignored) {
                from = 0;
                to = body.length - 1;
            }
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = to - from + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, length == 0 ? -1 : length);
            OutputStream out = ex.getResponseBody();
            out.write(body, from, length);
            out.close();
        }
        ex.close();
    }
}
