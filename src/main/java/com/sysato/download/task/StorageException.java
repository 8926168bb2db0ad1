package com.sysato.download.task;

import com.sysato.download.exception.NoSpaceException;

/**
 * Storage full, or the download directory can't be made.
 */
public class StorageException extends NoSpaceException {
    public StorageException(String message) {
        super(message);
    }
}
