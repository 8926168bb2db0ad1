package com.sysato.tv.callback;

import android.os.Bundle;

/**
 * Receives a result packed in a Bundle (unlock status, pay info); null when the request failed.
 */
public interface BundleCallback {
    void onResult(Bundle data);
}
