package com.sysato.tv.link;

import android.net.Uri;

/**
 * kankantv://play/state?episode&segment_index&segment_offset&hd_first&volume&command. The field
 * names follow the router's use; each holds the query value named beside it (-1 when absent).
 */
public class PlayStateLink extends ActionItem {
    /** episode */
    public final int videoId;
    /** segment_index */
    public final int episode;
    /** segment_offset */
    public final int site;
    /** hd_first: 1 true, 0 false */
    public final int playMode;
    /** volume */
    public final float startPos;
    /** command: 0 play, 1 pause */
    public final int state;

    protected PlayStateLink(Uri link, int episode, int segmentIndex, int segmentOffset, int hdFirst,
                            float volume, int command) {
        super(link);
        this.videoId = episode;
        this.episode = segmentIndex;
        this.site = segmentOffset;
        this.playMode = hdFirst;
        this.startPos = volume;
        this.state = command;
    }
}
