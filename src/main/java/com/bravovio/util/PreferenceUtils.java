package com.bravovio.util;

/**
 * String settings of the app; the same store as LocalStore.
 */
public class PreferenceUtils {
	public static String getString(String key, String defValue) {
		return LocalStore.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		LocalStore.putString(key, value);
	}
}
