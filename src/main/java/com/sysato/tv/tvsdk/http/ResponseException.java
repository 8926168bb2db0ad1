package com.sysato.tv.tvsdk.http;

/**
 * Thrown by serve to end a request; handle sends its message as a plain-text reply with its
 * status.
 */
public class ResponseException extends Exception {
    private final HttpResponse2.Status status;

    public ResponseException(HttpResponse2.Status status, String message) {
        super(message);
        this.status = status;
    }

    public HttpResponse2.Status getStatus() {
        return status;
    }
}
