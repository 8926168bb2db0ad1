/*
 * Star id from star_describe links, -1 if non-numeric; the constructor is public.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class StarDescribeLink extends ActionItem {
    public final int starId;

    public StarDescribeLink(Uri link, int starId){
        super(link);
        this.starId = starId;
    }
}
