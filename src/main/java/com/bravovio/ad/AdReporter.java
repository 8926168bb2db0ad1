package com.bravovio.ad;

import android.util.Log;

/**
 * Ad statistics of the ad views: the request state of each view and the first receive, show and
 * click, written to the "qx_ad" log.
 */
public class AdReporter {

    private static final String TAG = "qx_ad";

    /**
     * state: 0 requesting, 1 loaded, 2 failed.
     */
    public static void reportState(String key, int adType, boolean disabled, String position, int state) {
        Log.i(TAG, "state key=" + key + " type=" + adType + " disabled=" + disabled + " position=" + position
                + " state=" + (state == 0 ? "requesting" : state == 1 ? "loaded" : "failed"));
    }

    public static void reportReceive(String key, String vendor, int adType, String position, boolean received) {
        Log.i(TAG, (received ? "receive" : "receive failed") + " key=" + key + " vendor=" + vendor + " type=" + adType
                + " position=" + position);
    }

    public static void reportShow(String key, String vendor, int adType, String position) {
        Log.i(TAG, "show key=" + key + " vendor=" + vendor + " type=" + adType + " position=" + position);
    }

    public static void reportClick(String key, String vendor, int adType, String position) {
        Log.i(TAG, "click key=" + key + " vendor=" + vendor + " type=" + adType + " position=" + position);
    }
}
