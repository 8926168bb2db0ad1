package com.sysato.download.task;

import com.sysato.download.exception.FatalDownloadException;

/**
 * The downloaded file is not playable media.
 */
public class ProbeException extends FatalDownloadException {
    public ProbeException(String message) {
        super(message);
    }
}
