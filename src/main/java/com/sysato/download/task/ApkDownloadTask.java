/*
 * A DownloadTask subtype that only hands its URL to the parent constructor.
 */
package com.sysato.download.task;

public class ApkDownloadTask extends DownloadTask {

    public ApkDownloadTask(String url) {
        super(url);
    }
}
