/*
 * ActionItem with no arguments, returned by LinkParser for the download_game host.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class DownloadGameLink extends ActionItem {
    protected DownloadGameLink(Uri link) {
        super(link);
    }
}
