package com.sysato.download.exception;

/**
 * A download that can't succeed from this source; no further tries.
 */
public class FatalDownloadException extends Exception {
    public FatalDownloadException(String message) {
        super(message);
    }
}
