/*
 * A link form with no data beyond its Uri.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class LiveLink extends ActionItem {
    protected LiveLink(Uri link) {
        super(link);
    }
}
