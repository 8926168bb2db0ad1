/*
 * Holds the youtube video id and host; both are null unless the link has exactly one segment.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class YoutubeLink extends ActionItem {

    public String videoId;
    public String host;

    protected YoutubeLink(Uri link, String host, String videoId) {
        super(link);
        this.videoId = videoId;
        this.host = host;
    }

}
