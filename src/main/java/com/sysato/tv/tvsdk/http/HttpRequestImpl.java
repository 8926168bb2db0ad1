/*
 * Parses one HTTP request from an input stream. The constructor reads the request line, splits the
 * path from the query, decodes the query fields into the parameter map and reads headers up to the
 * blank line. This leaves the stream at the start of the body, which parseBody later reads by
 * Content-Length: it adds form fields to the same map or stores the text under postData. Paths and
 * fields are decoded by the owning RequestHandler.
 */
package com.sysato.tv.tvsdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A request read from a connection: the request line and headers at once, the body on parseBody.
 */
public class HttpRequestImpl implements HttpRequest2 {
    /**
     * The request target as sent: path and query.
     */
    public String rawUri;
    /**
     * uri is the decoded path, and query keeps the raw encoded text. Header names are stored in
     * lower case, so lookups use lower-case keys.
     */
    private final String uri;
    private final String query;
    private final Method method;
    private final Map<String, String> headers = new HashMap<String, String>();
    private final Map<String, String> parameters = new HashMap<String, String>();
    private final InputStream in;
    private final RequestHandler handler;

    HttpRequestImpl(RequestHandler handler, InputStream in) throws IOException, ResponseException {
        this.handler = handler;
        this.in = in;
        // Only the first two space-separated parts are used, so the HTTP version is optional.
        // Fewer than two parts gives 400.
        String[] requestLine = readLine().split(" ");
        if (requestLine.length < 2) {
            throw new ResponseException(HttpResponse2.Status.BAD_REQUEST, "bad request line");
        }
        Method m;
        try {
            m = Method.valueOf(requestLine[0].toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            // An unknown method maps to OTHER instead of failing.
            m = Method.OTHER;
        }
        method = m;
        rawUri = requestLine[1];
        int mark = rawUri.indexOf('?');
        uri = handler.decode(mark < 0 ? rawUri : rawUri.substring(0, mark));
        query = mark < 0 ? "" : rawUri.substring(mark + 1);
        addFields(query);
        String line;
        // Headers end at the first empty line, or at end of stream, where readLine returns an
        // empty string.
        while ((line = readLine()).length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                // Lines without a colon are skipped, and a repeated header keeps its last value.
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
    }

    /**
     * Reads bytes up to LF, drops every CR and decodes the bytes as UTF-8. End of stream also ends
     * the line.
     */
    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private void addFields(String encoded) {
        // A field without = maps to an empty value. A repeated key keeps its last value, so body
        // fields can overwrite query fields.
        for (String field : encoded.split("&")) {
            if (field.length() == 0) {
                continue;
            }
            int eq = field.indexOf('=');
            String key = handler.decode(eq < 0 ? field : field.substring(0, eq));
            parameters.put(key, eq < 0 ? "" : handler.decode(field.substring(eq + 1)));
        }
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public Method getMethod() {
        return method;
    }

    @Override
    public void parseBody(Map<String, String> files) throws ResponseException, IOException {
        String length = headers.get("content-length");
        // With no Content-Length, no body is read.
        if (length == null) {
            return;
        }
        int size;
        try {
            size = Integer.parseInt(length);
        } catch (NumberFormatException e) {
            throw new ResponseException(HttpResponse2.Status.BAD_REQUEST, "bad content length");
        }
        if (size < 0) {
            throw new ResponseException(HttpResponse2.Status.BAD_REQUEST, "bad content length");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read = 0;
        // Reads at most size bytes in chunks of up to 4096. A stream that ends early leaves a
        // shorter body rather than raising an error.
        while (read < size) {
            int n = in.read(buffer, 0, Math.min(buffer.length, size - read));
            if (n < 0) {
                break;
            }
            body.write(buffer, 0, n);
            read += n;
        }
        String text = body.toString("UTF-8");
        String type = headers.get("content-type");
        if (type != null && type.contains("application/x-www-form-urlencoded")) {
            addFields(text);
        } else {
            files.put("postData", text);
        }
    }

    @Override
    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public String getQueryParameterString() {
        return query;
    }
}
