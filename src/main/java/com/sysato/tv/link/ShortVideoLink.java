/*
 * Holds up to two short_video path segments; LinkParser passes empty strings for missing ones.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class ShortVideoLink extends ActionItem {
    public String firstPart;
    public String secondPart;

    protected ShortVideoLink(Uri link, String first, String second) {
        super(link);
        firstPart = first;
        secondPart = second;
    }
}
