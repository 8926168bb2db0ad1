package com.bravovio;

import android.app.Application;
import android.content.Context;

import com.bravovio.util.LocalStore;

/**
 * The Application base: keeps the application context for code that has none at hand, and on
 * start (initialize) sets up AppEnvironment (device fields, default request headers and
 * queries) and AppState before any request is made.
 */
public class AppContext extends Application {
	private static AppContext instance;

	public static AppContext getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		initialize(null, null);
	}

	/**
	 * Subclasses call this from onCreate instead of super.onCreate. clientPrefix goes before the
	 * version name in the Client-Version header ("t" gives "t2.1"); appName is the log tag and the
	 * external folder name (null gives "tvapp").
	 */
	protected void initialize(String clientPrefix, String appName) {
		super.onCreate();
		instance = this;
		LocalStore.init(this);
		AppState.init(this);
		AppEnvironment.init(this, clientPrefix, appName);
	}
}
