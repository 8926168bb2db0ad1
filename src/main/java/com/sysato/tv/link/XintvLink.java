/*
 * Xintv id text; an empty string when the xintv link has no segment.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class XintvLink extends ActionItem {

    public String xintvId;

    protected XintvLink(Uri link, String xintvId) {
        super(link);
        this.xintvId = xintvId;
    }
}
