package com.sysato.download.task;

/**
 * A request that failed in a way a new request may fix (empty body, bad range).
 */
public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
