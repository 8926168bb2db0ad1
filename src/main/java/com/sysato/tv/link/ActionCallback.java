package com.sysato.tv.link;

import android.content.Context;
import android.os.Bundle;

/**
 * Told when a link that takes a while to open (a redirect lookup) starts and ends.
 */
public interface ActionCallback {
    void onLoadStart(Context context, Bundle data);

    void onLoadFinish(Context context, Bundle data);
}
