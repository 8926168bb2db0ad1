/*
 * A DownloadTask subtype that only forwards its URL to the parent constructor.
 */
package com.sysato.download.task;

public class HlsDownloadTask extends DownloadTask {

    public HlsDownloadTask(String url) {
        super(url);
    }
}
