/*
 * Portrait link with one path segment and no site parameter; the id is kept as text.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class PortraitLink extends ActionItem {
    public String portraitId;

    protected PortraitLink(Uri link,String portraitId) {
        super(link);
        this.portraitId = portraitId;
    }
}
