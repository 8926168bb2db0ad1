/*
 * Holds the package name, download url, md5 and click url of an app link. LinkParser fills them
 * either from query parameters or from a JSON data parameter, where missing keys become empty
 * strings.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class AppLink extends ActionItem {
    public final String packageName;
    public final String downloadUrl;
    public final String md5;
    public final String clickUrl;

    protected AppLink(Uri link, String packageName, String downloadUrl, String md5, String clickUrl) {
        super(link);
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.md5 = md5;
        this.clickUrl = clickUrl;
    }
}
