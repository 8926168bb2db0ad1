package com.sysato.download.task;

/**
 * A download job that ended abnormally; the message is its URL.
 */
public class DownloadTask extends RuntimeException {
    public DownloadTask(String url) {
        super(url);
    }
}
