/*
 * ActionItem with no arguments, returned by LinkParser for the tv_cibn_live host.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class CibnLiveLink extends ActionItem {

    protected CibnLiveLink(Uri link){
        super(link);
    }
}
