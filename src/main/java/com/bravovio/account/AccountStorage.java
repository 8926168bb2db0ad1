package com.bravovio.account;

import android.content.Context;

/**
 * One place where apps keep their signed-in account as a raw string that other apps can read.
 */
abstract class AccountStorage {

    /**
     * Clears the value this app has stored.
     */
    protected abstract void initialize(Context context);

    /**
     * The value stored by the app packageName, or null or "" when it stored none.
     */
    protected abstract String getRawValue(Context context, String packageName);

    /**
     * Stores this app's value.
     */
    protected abstract void putRawValue(Context context, String value);
}
