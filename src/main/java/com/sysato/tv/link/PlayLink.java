/*
 * Playback request from play links, or from videos and children-play links with extra segments. A
 * missing episode is -1, a missing start_pos is 0, and site may be null.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class PlayLink extends ActionItem {
    public final int videoId;
    public final int episode;
    public final String site;
    public final int startPos;

    protected PlayLink(Uri link, int id, int episode, String site, int startPos) {
        super(link);
        this.videoId = id;
        this.episode = episode;
        this.site = site;
        this.startPos = startPos;
    }
}
