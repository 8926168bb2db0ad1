/*
 * Star id for star or people hosts; -1 when absent or non-numeric.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class StarLink extends ActionItem {
    public final int starId;

    protected StarLink(Uri link, int starId) {
        super(link);
        this.starId = starId;
    }
}
