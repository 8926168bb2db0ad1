package com.bravovio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bravovio.util.DeviceUtils;

/**
 * Process-wide state that changes while the app runs.
 */
@SuppressWarnings("deprecation")
public class AppState {
	/** Whether a network connection is up; kept current by a connectivity receiver. */
	public static volatile boolean networkAvailable = true;

	static void init(final Context context) {
		networkAvailable = DeviceUtils.isNetworkAvailable(context);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				networkAvailable = DeviceUtils.isNetworkAvailable(context);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
