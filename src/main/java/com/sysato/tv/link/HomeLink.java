/*
 * A link form with no data beyond its Uri.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class HomeLink extends ActionItem {
    protected HomeLink(Uri link) {
        super(link);
    }
}
