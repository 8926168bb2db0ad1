/*
 * Search keyword from the first path segment, already decoded; null when absent.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class SearchLink extends ActionItem {
    public final String keyword;

    protected SearchLink(Uri link, String keyword) {
        super(link);
        this.keyword = keyword;
    }
}
