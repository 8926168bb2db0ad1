package com.sysato.tv.link;

import android.net.Uri;

/**
 * A parsed link. LinkParser builds one subclass per link form; a plain ActionItem is a link with
 * no special form (the router opens it in the web view).
 */
public class ActionItem {
    public final Uri uri;

    protected ActionItem(Uri link) {
        this.uri = link;
    }
}
