/*
 * ActionItem for ad_live links; LinkParser passes -1 when the id is missing.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class AdLiveLink extends ActionItem {
    public int adId = -1;

    protected AdLiveLink(Uri link, int adId) {
        super(link);
        this.adId = adId;
    }
}
