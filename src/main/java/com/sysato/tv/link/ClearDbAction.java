/*
 * A link form with no data beyond its Uri.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class ClearDbAction extends ActionItem {
    protected ClearDbAction(Uri link) {
        super(link);
    }
}
