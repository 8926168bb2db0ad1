/*
 * Holds the tv_live channel, stream and quality segments as text. With two segments the second is
 * the quality and streamId stays null; with none, all three are null.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class TvLiveLink extends ActionItem {

    public String channelId;

    public String streamId;

    public String quality ;


    protected TvLiveLink(Uri link, String channelId, String streamId, String quality) {
        super(link);
        this.channelId = channelId;
        this.streamId = streamId;
        this.quality = quality;
    }
}
