/*
 * Target id from detail/:id or videos/:id links; -1 if non-numeric.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class DetailLink extends ActionItem {
    public final int detailId;

    protected DetailLink(Uri link, int detailId) {
        super(link);
        this.detailId = detailId;
    }
}
