/*
 * A link form with no data beyond its Uri.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class ChildrenAction extends ActionItem {
    protected ChildrenAction(Uri link) {
        super(link);
    }
}
