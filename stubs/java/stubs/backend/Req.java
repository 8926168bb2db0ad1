// Part of the backend stand-in (see BackendServer): one request as the endpoints see it.
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

/** Host, path, query and form parameters (merged) and the raw body of one request. */
final class Req {
    final String method;
    final String host;
    final String path;
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final byte[] body;
    final HttpExchange exchange;
    /** The groups the matched route's path pattern captured. */
    String[] groups = new String[0];

    Req(HttpExchange ex) throws IOException {
        exchange = ex;
        method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        String h = uri.getHost();
        if (h == null) {
            // reached directly rather than as a proxy: the Host header names the host
            h = ex.getRequestHeaders().getFirst("Host");
            if (h != null && h.indexOf(':') > 0) h = h.substring(0, h.indexOf(':'));
        }
        host = h == null ? "" : h.toLowerCase();
        String p = uri.getRawPath();
        path = p == null || p.isEmpty() ? "/" : decode(p);
        parseForm(uri.getRawQuery());
        byte[] raw = readAll(ex.getRequestBody());
        // report and ad bodies come gzipped (BodyEncoder), said by Content-Encoding or by the gzip magic
        if (raw.length > 2 && raw[0] == (byte) 0x1f && raw[1] == (byte) 0x8b) {
            raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
        }
        body = raw;
        String text = new String(body, "UTF-8").trim();
        if (text.startsWith("{")) {
            // a JSON body: its top-level scalar fields count as parameters too
            try {
                JSONObject json = JSON.parseObject(text);
                for (Map.Entry<String, Object> e : json.entrySet()) {
                    Object v = e.getValue();
                    if (v != null && !(v instanceof JSONObject) && !(v instanceof JSONArray) && !params.containsKey(e.getKey())) {
                        params.put(e.getKey(), String.valueOf(v));
                    }
                }
            } catch (RuntimeException ignored) {
                // not JSON after all: left as the raw body
            }
        } else if (text.indexOf('=') > 0) {
            parseForm(text);
        }
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    String bodyText() {
        try {
            return new String(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    String str(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    String str(String name, String def) {
        String v = str(name);
        return v == null ? def : v;
    }

    int integer(String name, int def) {
        String v = str(name);
        if (v == null) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The first label of the host: "api" for api.media-hub.example. */
    String service() {
        int dot = host.indexOf('.');
        return dot < 0 ? host : host.substring(0, dot);
    }

    @Override
    public String toString() {
        return method + " " + host + path + " " + params;
    }
}
