/*
 * A DownloadTask subtype whose protected constructor passes null as the URL.
 */
package com.sysato.download.task;

public class DownloadTaskBase extends DownloadTask {

    protected DownloadTaskBase() {
        super(null);
    }
}
