package com.bravovio.tcclick;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Counts named click events (preferences file "tcclick", one count per event name).
 */
public class ClickTracker {
	public static void track(Context context, String event) {
		SharedPreferences prefs = context.getSharedPreferences("tcclick", Context.MODE_PRIVATE);
		synchronized (ClickTracker.class) {
			prefs.edit().putInt(event, prefs.getInt(event, 0) + 1).apply();
		}
		Log.d("ClickTracker", event);
	}
}
