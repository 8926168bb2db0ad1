/*
 * ActionItem holding the raw data query text of install links, possibly null.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class AppDataLink extends ActionItem {
	public String data;
    protected AppDataLink(Uri link, String data) {
        super(link);
        this.data = data;
    }
}
