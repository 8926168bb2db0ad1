package com.sysato.download.exception;

/**
 * A download step that went wrong but may be tried again later; not counted as a failed try.
 */
public class DownloadException extends RuntimeException {
    public DownloadException(String message) {
        super(message);
    }
}
