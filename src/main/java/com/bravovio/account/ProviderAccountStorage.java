/*
 * Keeps the account value in row _id=1 of a QxAccountProvider content provider, as one of the
 * AccountStorage back ends. Writes update the "name" column at this app's own provider URI. Reads
 * query the provider URI for any package name and take the second column of the first row.
 * Provider errors are swallowed, so a failed read returns null and a failed write changes nothing.
 */
package com.bravovio.account;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

class ProviderAccountStorage extends AccountStorage {

    private void updateAccountName(Context context, String accountName) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", accountName);
        try {
            // Only the row with _id 1 is updated. If that row does not exist, nothing is written,
            // and any exception is ignored.
            resolver.update(QxAccountProvider.getUri(context.getPackageName()), values, "_id=1", null);
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void initialize(Context context) {
        // Clears the value by writing an empty name rather than deleting the row.
        updateAccountName(context, "");
    }

    @Override
    protected String getRawValue(Context context, String packageName) {
        Uri uri = QxAccountProvider.getUri(packageName);
        Cursor cursor = null;
        try {
            // If the query throws, the cursor stays null and the method returns null.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
        } catch (Exception ignore) {
        }
        String accountName = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column index 1 of the first row is read. An empty cursor gives null.
                accountName = cursor.getString(1);
            }
            // The cursor is closed whether or not it had a row.
            cursor.close();
        }
        return accountName;
    }

    @Override
    protected void putRawValue(Context context, String value) {
        updateAccountName(context, value);
    }
}
