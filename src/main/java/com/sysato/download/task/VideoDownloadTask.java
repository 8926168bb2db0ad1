/*
 * A DownloadTask subtype that only passes its URL to the parent constructor.
 */
package com.sysato.download.task;

public class VideoDownloadTask extends DownloadTask {

    public VideoDownloadTask(String url) {
        super(url);
    }
}
