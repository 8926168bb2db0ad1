package com.sysato.tv.tvsdk.truecolor.api;

import android.content.Context;

import com.sysato.tv.tvsdk.util.Md5Util;

/**
 * Records the SDK's usage events (login screen opened, login done, pay page opened) in the SDK
 * log.
 */
public class EventLogger {
    private static final String TAG = "tc_event";

    public static void logEvent(Context context, String category, String event) {
        Md5Util.logInfo(TAG, category == null ? event : category + "/" + event);
    }

    public static void logEvent(Context context, String event) {
        logEvent(context, null, event);
    }
}
