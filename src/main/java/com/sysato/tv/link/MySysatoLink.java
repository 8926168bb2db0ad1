/*
 * ActionItem with no arguments, returned by LinkParser for the myqianxun host.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class MySysatoLink extends ActionItem {
    protected MySysatoLink(Uri link) {
        super(link);
    }

}
