package com.qx.youtube;

import android.util.Log;

/**
 * Log output of the YouTube web player and its page.
 */
public class YoutubeLogger {
	private static final String TAG = "YoutubePlayer";

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
