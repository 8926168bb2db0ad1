/*
 * Keeps the account value in a shared-preferences entry, as one of the AccountStorage back ends.
 * Writes and clears go to this app's own preferences. Reads open the named package's context with
 * CONTEXT_IGNORE_SECURITY and read the same preferences name and key from there.
 */
package com.bravovio.account;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bravovio.account.util.PreferenceUtil;

class PreferenceAccountStorage extends AccountStorage {

    private static String preferencesName = "QxAccountSharedPreferences";
    private static String preferenceKey = "preference_account_key";

    /**
     * Returns null when no package by that name is installed, which getRawValue passes on as a
     * null value.
     */
    private static Context createOtherPackageContext(Context context, String packge) {
        Context c = null;
        try {
            c = context.createPackageContext(packge, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return c;
    }

    @Override
    protected void initialize(Context context) {
        PreferenceUtil.clearValue(context, preferencesName, preferenceKey);
    }

    @Override
    protected String getRawValue(Context context, String packageName) {
        Context c = createOtherPackageContext(context, packageName);
        String account = null;
        if (c != null) {
            // An empty default is passed for a missing key, so an installed package with no entry
            // gives that default while an absent package gives null.
            account = PreferenceUtil.getValue(c, preferencesName, preferenceKey, "");
        }
        return account;
    }

    @Override
    protected void putRawValue(Context context, String value) {
        PreferenceUtil.putValue(context, preferencesName, preferenceKey, value);
    }
}
