/*
 * ActionItem with no arguments, returned by LinkParser for the update host.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class UpdateLink extends ActionItem {

    protected UpdateLink(Uri link) {
        super(link);
    }
}
