/*
 * Children-play link with only an id segment; the id is -1 when non-numeric.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class ChildrenPlayLink extends ActionItem {
    public final int videoId;

    protected ChildrenPlayLink(Uri link, int videoId) {
        super(link);
        this.videoId = videoId;
    }
}
