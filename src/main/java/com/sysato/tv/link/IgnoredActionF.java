package com.sysato.tv.link;

import android.net.Uri;

/**
 * A link the router opens nothing for; it only carries two ids (the portrait company and the
 * video id of a portrait play link, which the portrait grid checks).
 */
public class IgnoredActionF extends ActionItem {
    public final String primaryId;
    public final int secondaryId;

    protected IgnoredActionF(Uri link, String primaryId, int secondaryId) {
        super(link);
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
    }
}
