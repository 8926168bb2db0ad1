/*
 * Holds the vip_service type and level; LinkParser gives a null type and level -1 when path
 * segments are missing.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class VipServiceLink extends ActionItem {

    public String vipType;

    public int vipLevel;

    protected VipServiceLink(Uri link, String vipType, int vipLevel) {
        super(link);
        this.vipType = vipType;
        this.vipLevel = vipLevel;
    }
}
