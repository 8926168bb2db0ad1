/*
 * Returns true when the app data provider query for this package name yields at least one row. A
 * null cursor means false, and any cursor is closed after counting.
 */
package com.sysato.tv.helper;

import android.database.Cursor;

import com.sysato.db.MyAppDataProvides;

public class PackageChecker {

    public static boolean isInstalled(String packageName) {
        Cursor cursor = MyAppDataProvides.queryTable(0, new String[]{"package_name"}
                , "package_name=?", new String[]{packageName}, null);
        boolean isOk = false;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isOk = true;
            }

            cursor.close();
        }

        return isOk;
    }
}
