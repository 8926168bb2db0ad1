/*
 * Carries the list id and name from a live-rooms link, both kept as strings from the path.
 */
package com.sysato.tv.link;

import android.net.Uri;

/**
 * zhanqi-live://list/:id/:name
 */
public class LiveRoomsAction extends ActionItem {
    public final String specialId;
    public final String specialName;

    protected LiveRoomsAction(Uri link, String specialId, String specialName) {
        super(link);
        this.specialId = specialId;
        this.specialName = specialName;
    }
}
