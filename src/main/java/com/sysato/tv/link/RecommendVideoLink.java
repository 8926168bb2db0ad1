/*
 * Carries the recommend_video id; -1 when the segment is absent or non-numeric.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class RecommendVideoLink extends ActionItem {
    public final int videoId;

    protected RecommendVideoLink(Uri link, int videoId) {
        super(link);
        this.videoId = videoId;
    }
}
