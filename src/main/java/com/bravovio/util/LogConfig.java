package com.bravovio.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's log tag, and the device id (udid) that logs and requests carry: made once per
 * installation and kept in the preferences file "log_config".
 */
public class LogConfig {
	private static String tag = "tvapp";
	private static LogConfig instance;
	private final Context context;
	private String udid;

	private LogConfig(Context context) {
		this.context = context;
	}

	public static void setTag(String newTag) {
		tag = newTag;
	}

	public static String getTag() {
		return tag;
	}

	public static synchronized LogConfig getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new LogConfig(app != null ? app : context);
		}
		return instance;
	}

	public synchronized String getUdid() {
		if (udid == null) {
			SharedPreferences prefs = context.getSharedPreferences("log_config", Context.MODE_PRIVATE);
			udid = prefs.getString("udid", null);
			if (udid == null) {
				udid = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("udid", udid).commit();
			}
		}
		return udid;
	}
}
