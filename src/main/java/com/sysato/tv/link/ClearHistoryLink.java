/*
 * Returned for remoter/clear_history links; carries nothing beyond the Uri.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class ClearHistoryLink extends ActionItem {
    protected ClearHistoryLink(Uri link) {
        super(link);
    }
}
