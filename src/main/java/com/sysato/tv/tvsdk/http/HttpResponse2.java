/*
 * Holds one reply of the local HTTP API and writes it as a complete HTTP/1.1 response.
 * RequestHandler builds one for each connection and calls send once. send reads the whole body
 * into memory so that Content-Length is known, closes the body stream, then writes the status
 * line, the headers and the body.
 */
package com.sysato.tv.tvsdk.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A reply of the local HTTP API: status, content type and body.
 */
public class HttpResponse2 {

    /**
     * code and text form the status line; for example NOT_FOUND gives "HTTP/1.1 404 Not Found".
     */
    public enum Status {
        OK(200, "OK"), BAD_REQUEST(400, "Bad Request"), NOT_FOUND(404, "Not Found"),
        INTERNAL_ERROR(500, "Internal Server Error");

        final int code;
        final String text;

        Status(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    final Status status;
    final String mimeType;
    final InputStream data;

    /**
     * A JSON reply with status OK.
     */
    public HttpResponse2(String json) {
        // The string is encoded as UTF-8 to match the charset named in the content type.
        this(Status.OK, "application/json; charset=utf-8",
                new ByteArrayInputStream(json.getBytes(Charset.forName("UTF-8"))));
    }

    public HttpResponse2(Status status, String mimeType, InputStream data) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
    }

    void send(OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        // A null data stream gives an empty body with Content-Length 0.
        if (data != null) {
            int n;
            while ((n = data.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            data.close();
        }
        // Connection: close tells the client that no other request follows on this socket; handle
        // closes it right after send.
        String head = "HTTP/1.1 " + status.code + " " + status.text + "\r\n"
                + "Content-Type: " + mimeType + "\r\n"
                + "Content-Length: " + body.size() + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(Charset.forName("UTF-8")));
        body.writeTo(out);
        out.flush();
    }
}
