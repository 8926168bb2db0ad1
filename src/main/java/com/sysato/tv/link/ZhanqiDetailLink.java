/*
 * Zhanqi-live detail target: the path's first segment becomes category and the second becomes id,
 * the reverse of constructor order.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class ZhanqiDetailLink extends ActionItem {
    public final String id;
    public final String category;

    protected ZhanqiDetailLink(Uri link,String id,String category) {
        super(link);
        this.id = id;
        this.category = category;
    }
}
