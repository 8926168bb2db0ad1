/*
 * Every form without a Context passes a null Context down, and prefs(Context) turns that null into
 * the stored application context, or AppContext's before init runs; the file forms take that same
 * context and open the named file. Each get reads through one SharedPreferences instance, and each
 * put builds an editor for one key and commits it.
 */
package com.bravovio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravovio.AppContext;

/**
 * The app's settings store over SharedPreferences. The plain forms use the app's default
 * preferences; the forms with a leading file name use that preferences file. Forms without a
 * Context use the context given to the last init (AppContext's start calls it), else the
 * application context. Writes are committed at
 * once, so a value survives a restart of the process.
 */
@SuppressWarnings("deprecation")
public class LocalStore {
	private static Context appContext;

	public static void init(Context context) {
		// Keeping the application context means the static field does not hold on to an activity;
		// when getApplicationContext gives null, the given context is kept.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	private static SharedPreferences prefs(Context context) {
		if (context == null) {
			context = appContext != null ? appContext : AppContext.getContext();
		}
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static SharedPreferences prefs(String file) {
		Context context = appContext != null ? appContext : AppContext.getContext();
		// Each file name is its own store: after putBoolean("a", "k", true), getBoolean("k",
		// false) still reads the default preferences and returns false unless k was set there too.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		// SharedPreferences throws ClassCastException when the key holds a value of another type,
		// so a key must be read with the same type it was written with.
		return prefs(context).getString(key, defValue);
	}

	public static String getString(String key, String defValue) {
		return getString((Context) null, key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit blocks the calling thread until the write has finished.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void putString(String key, String value) {
		putString((Context) null, key, value);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		// The cast picks the Context overload: a bare null would match both getBoolean(Context,
		// ...) and getBoolean(String file, ...), and the call would not compile.
		return getBoolean((Context) null, key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void putBoolean(String key, boolean value) {
		putBoolean((Context) null, key, value);
	}

	public static boolean getBoolean(String file, String key, boolean defValue) {
		return prefs(file).getBoolean(key, defValue);
	}

	public static void putBoolean(String file, String key, boolean value) {
		prefs(file).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		// Cast needed for the same reason as in getBoolean, since getInt(String file, ...) also
		// takes three arguments.
		return getInt((Context) null, key, defValue);
	}

	public static int getInt(String file, String key, int defValue) {
		return prefs(file).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void putInt(String key, int value) {
		putInt((Context) null, key, value);
	}

	public static void putInt(String file, String key, int value) {
		prefs(file).edit().putInt(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static long getLong(String key, long defValue) {
		return getLong((Context) null, key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static void putLong(String key, long value) {
		putLong((Context) null, key, value);
	}

	public static float getFloat(Context context, String key, float defValue) {
		return prefs(context).getFloat(key, defValue);
	}

	public static float getFloat(String key, float defValue) {
		return getFloat((Context) null, key, defValue);
	}

	public static void putFloat(Context context, String key, float value) {
		prefs(context).edit().putFloat(key, value).commit();
	}

	public static void putFloat(String key, float value) {
		putFloat((Context) null, key, value);
	}
}
