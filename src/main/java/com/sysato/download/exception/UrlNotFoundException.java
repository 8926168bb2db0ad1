package com.sysato.download.exception;

/**
 * The site script gave no address for the video or a segment.
 */
public class UrlNotFoundException extends Exception {
    public UrlNotFoundException(String message) {
        super(message);
    }
}
