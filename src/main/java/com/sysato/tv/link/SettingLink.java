/*
 * ActionItem with no arguments, returned by LinkParser for the setting host.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class SettingLink extends ActionItem {
    protected SettingLink(Uri link) {
        super(link);
    }
}
