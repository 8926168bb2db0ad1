/*
 * Plain ActionItem that LinkParser returns for the zhanqi-live "all" host.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class AllLink extends ActionItem {
    protected AllLink(Uri link){
        super(link);
    }
}
