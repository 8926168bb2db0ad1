/*
 * Reads, writes and removes one string under a key in a private SharedPreferences file named by
 * the caller.
 */
package com.bravovio.account.util;

import android.content.Context;

/**
 * One string value in a named SharedPreferences file.
 */
public class PreferenceUtil {

    public static String getValue(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putValue(Context context, String file, String key, String value) {
        // apply returns at once: a later read sees the value, but the value reaches disk in the
        // background.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void clearValue(Context context, String file, String key) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
