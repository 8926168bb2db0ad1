package com.sysato.service.error;

/**
 * A service request that failed.
 */
public class ServiceException extends RuntimeException {
    public ServiceException(String message) {
        super(message);
    }
}
