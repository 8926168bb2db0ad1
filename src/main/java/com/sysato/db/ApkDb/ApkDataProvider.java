/*
 * Exposes an SQLite database, apk.db at schema version 1, as a content provider and also through
 * static helpers that other classes call directly. Every operation picks a table by index. The
 * provider methods get the index from the URI matcher, the static methods take it as a type
 * argument, and both accept only index 0, the apk_download table. The database helper is a static
 * field assigned in onCreate, so the static methods need the provider to have been created before
 * they are called. Only insert builds a row URI and notifies observers; update and delete return
 * counts without notifying.
 */
package com.sysato.db.ApkDb;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ApkDataProvider extends ContentProvider {
	private static final String className = ApkDataProvider.class.getName();
	public static final Uri[] contentUris = { Uri.parse("content://com.sysato.tv.apkdataprovides/apk_download"), Uri.parse("content://com.sysato.tv.apkdataprovides/local_apk") };
	private static ApkDbHelper dbHelper;
	private static final String[] tableNames = { "apk_download", "local_apk" };
	/**
	 * Built with -1 as the no-match code, so an unregistered path such as .../local_apk matches to
	 * -1 and fails every range check with IllegalArgumentException.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(-1);

	private static class ApkDbHelper extends SQLiteOpenHelper {
		ApkDbHelper(Context context) {
			super(context, "apk.db", null, 1);
		}

		public void onCreate(SQLiteDatabase db) {
			// finish_size, current_size and timestamp are declared LONG, which SQLite's affinity
			// rules treat as NUMERIC, so whole numbers are kept as integers.
			String sql =
					"CREATE TABLE " + ApkDataProvider.tableNames[0] + " (" + "_id INTEGER PRIMARY KEY," + "apk_id TEXT ," + "apk_title TEXT," + "litimg_url TEXT," + "local_path TEXT," + "suffix TEXT,"
							+ "url TEXT," + "package_name TEXT," + "status INTEGER," + "finish_size LONG," + "current_size LONG," + "timestamp LONG" + ");";
			db.execSQL(sql);
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			switch (oldVersion) {
			case 1:
				db.setVersion(newVersion);
				break;
			default:
				break;
			}
			onCreate(db);
		}
	}

	static {
		uriMatcher.addURI("com.sysato.tv.apkdataprovides", "apk_download", 0);
	}

	/**
	 * Static write path that skips URI matching. type must be 0, otherwise it throws
	 * IllegalArgumentException; it returns the number of rows changed.
	 */
	public static int updateTable(int type, ContentValues contentValues, String where, String[] whereArgs) {
		if (type >= 0 && type < 1) {
			return dbHelper.getWritableDatabase().update(tableNames[type], contentValues, where, whereArgs);
		}
		throw new IllegalArgumentException("Unknown type:" + type);
	}

	public static int deleteTable(int type, String where, String[] whereArgs) {
		if (type >= 0 && type < 1) {
			return dbHelper.getWritableDatabase().delete(tableNames[type], where, whereArgs);
		}
		throw new IllegalArgumentException("Unknown type:" + type);
	}

	public static long insertTable(int type, ContentValues contentValues) {
		if (type >= 0 && type < 1) {
			// insert returns -1 when the row cannot be written, and that becomes SQLException.
			// Unlike the insert override, no change notification is sent.
			long row_id = dbHelper.getWritableDatabase().insert(tableNames[type], "_id", contentValues);
			if (row_id < 0L) {
				throw new SQLException("Failed to insert row into " + type);
			}
			return row_id;
		}
		throw new IllegalArgumentException("Unknown type:" + type);
	}

	public static Cursor queryTable(int type, String[] columns, String where, String[] values, String sortOrder) {
		if (type >= 0 && type < 1) {
			return dbHelper.getReadableDatabase().query(tableNames[type], columns, where, values, null, null, sortOrder);
		}
		throw new IllegalArgumentException("Unknown type:" + type);
	}

	public int delete(Uri uri, String where, String[] selectionArgs) {
		int type = uriMatcher.match(uri);
		if (type >= 0 && type < 1) {
			return dbHelper.getWritableDatabase().delete(tableNames[type], where, selectionArgs);
		}
		throw new IllegalArgumentException("Unknown URI:" + uri);
	}

	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 0:
			return "vnd.android.cursor.dir/vnd.sysato.android.apk_download";
		default:
			throw new IllegalArgumentException("Unknown URI:" + uri);
		}
	}

	public Uri insert(Uri uri, ContentValues contentValues) {
		int match = uriMatcher.match(uri);
		if (match >= 0 && match < 1) {
			long rowId = dbHelper.getWritableDatabase().insert(tableNames[match], "_id", contentValues);
			if (rowId < 0L) {
				throw new SQLException("Failed to insert row into " + uri);
			}
			Uri insertUri = ContentUris.withAppendedId(contentUris[match], rowId);
			getContext().getContentResolver().notifyChange(insertUri, null);
			return insertUri;
		}
		throw new IllegalArgumentException("Unknown URI:" + uri);
	}

	public boolean onCreate() {
		Context context = getContext();
		dbHelper = new ApkDbHelper(context);
		return false;
	}

	public Cursor query(Uri uri, String[] columns, String where, String[] values, String sortOrder) {
		int match = uriMatcher.match(uri);
		if (match >= 0 && match < 1) {
			return dbHelper.getReadableDatabase().query(tableNames[match], columns, where, values, null, null, sortOrder);
		}
		throw new IllegalArgumentException("Unknown URI:" + uri);
	}

	public int update(Uri uri, ContentValues contentValues, String where, String[] selectionArgs) {
		int match = uriMatcher.match(uri);
		if (match >= 0 && match < 1) {
			return dbHelper.getWritableDatabase().update(tableNames[match], contentValues, where, selectionArgs);
		}
		throw new IllegalArgumentException("Unknown URI:" + uri);
	}
}
