/*
 * Type and id text from tv_pay_center links; both are null unless there are one or two segments.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class TvPayCenterLink extends ActionItem {

    public String type;

    public String id;

    protected TvPayCenterLink(Uri link, String type, String id) {
        super(link);
        this.type = type;
        this.id = id;
    }

}
