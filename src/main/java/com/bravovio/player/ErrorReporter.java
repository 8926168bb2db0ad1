package com.bravovio.player;

import android.util.Log;

/**
 * Records player errors that are caught and handled, so they are not lost silently.
 */
public class ErrorReporter {
    private static final String TAG = "PlayerError";

    public static void report(Throwable e) {
        Log.w(TAG, "handled player error", e);
    }
}
