package com.sysato.service.exception;

/**
 * A catalogue request that failed.
 */
public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }
}
