package com.bravovio.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Lets the vendor's other apps read this app's shared account: one row, _id 1, with the account
 * string in column "name". Its authority is the app's package name plus ".qxaccount".
 */
public class QxAccountProvider extends ContentProvider {
    private static final String PREFERENCES = "QxAccountProvider";
    private static final String KEY_NAME = "name";

    public static Uri getUri(String packageName) {
        return Uri.parse("content://" + packageName + ".qxaccount/account");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", KEY_NAME});
        cursor.addRow(new Object[]{1, getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_NAME, "")});
        return cursor;
    }

    /**
     * ProviderAccountStorage stores this app's account here; values holds the new "name".
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_NAME, values.getAsString(KEY_NAME)).apply();
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
