package com.sysato.download.services.video;

/**
 * One segment of an HLS playlist: its address (remote, or the local file once downloaded) and its
 * duration in seconds.
 */
public class DownloadEntry {
    private String url;
    private float duration;

    public DownloadEntry(String url, float duration) {
        this.url = url;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getDuration() {
        return duration;
    }
}
