/*
 * Holds the path parts of a category link; the optional haveDetail and innerType stay strings,
 * unconverted.
 */
package com.sysato.tv.link;

import android.net.Uri;

/**
 * kankantv://category/:type[/:haveDetail[/:innerType]]
 */
public class CategoryLink extends ActionItem {
    public final String type;
    public final String haveDetail;
    public final String innerType;

    protected CategoryLink(Uri link, String type, String haveDetail, String innerType) {
        super(link);
        this.type = type;
        this.haveDetail = haveDetail;
        this.innerType = innerType;
    }
}
