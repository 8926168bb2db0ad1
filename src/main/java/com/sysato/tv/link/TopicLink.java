/*
 * Topic id from topic links; -1 when absent or non-numeric.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class TopicLink extends ActionItem {
    public final int topicId;

    protected TopicLink(Uri link, int topicId) {
        super(link);
        this.topicId = topicId;
    }
}
