/*
 * Holds the parts of a portrait play link. The company and the video id are also handed up to
 * IgnoredActionF, so code that reads that type's two ids sees the same values.
 */
package com.sysato.tv.link;

import android.net.Uri;

/**
 * kankantv://portrait/:company?site&video_id&episode&start_pos
 */
public class PortraitPlayLink extends IgnoredActionF {
    public final String portraitId;
    public final int videoId;
    public final int episode;
    public final String site;
    public final int startPos;

    protected PortraitPlayLink(Uri link, String portraitId, int videoId, int episode, String site, int startPos) {
        super(link, portraitId, videoId);
        this.portraitId = portraitId;
        this.videoId = videoId;
        this.episode = episode;
        this.site = site;
        this.startPos = startPos;
    }
}
