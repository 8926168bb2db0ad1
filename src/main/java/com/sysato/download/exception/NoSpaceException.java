package com.sysato.download.exception;

/**
 * Not enough free space, or no directory, for the download.
 */
public class NoSpaceException extends Exception {
    public NoSpaceException(String message) {
        super(message);
    }
}
