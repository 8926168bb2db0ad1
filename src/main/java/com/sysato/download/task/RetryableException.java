package com.sysato.download.task;

/**
 * The source must be fetched another way (for example, a plain segment that is an HLS playlist).
 */
public class RetryableException extends Exception {
    public RetryableException(String message) {
        super(message);
    }
}
