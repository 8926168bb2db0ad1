/*
 * A link form with no data beyond its Uri.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class ChildrenHistoryLink extends ActionItem {
    protected ChildrenHistoryLink(Uri link) {
        super(link);
    }
}
