/*
 * Built from truecolor-apk detail links: id and site are required and episode defaults to 0. The
 * anchor is "#segmentIndex/offset" only with exactly five segments, otherwise null.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class VideoDetailLink extends ActionItem{
    public int videoId;

    public String site;

    public int episode;

    public String anchor;

    protected VideoDetailLink(Uri link,int videoId,String site,int episode,String anchor) {
        super(link);
        this.videoId = videoId;
        this.site = site;
        this.episode = episode;
        this.anchor = anchor;
    }
}
