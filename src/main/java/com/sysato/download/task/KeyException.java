package com.sysato.download.task;

/**
 * The file is already complete (or its key is in hand), so nothing is to be downloaded.
 */
public class KeyException extends RuntimeException {
    public KeyException(String message) {
        super(message);
    }
}
