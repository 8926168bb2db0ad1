/*
 * Serves two tables of myapp.db, my_app and download, through a content provider and a static
 * queryTable method. The URI matcher gives my_app code 0 and download code 1, and that code is
 * used directly as the index into tableNames and contentUris, so each check accepts only codes 0
 * and 1. The static helper is assigned in onCreate, and queryTable relies on that having run.
 * Insert is the only operation that notifies observers.
 */
package com.sysato.db;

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

public class MyAppDataProvides extends ContentProvider {
	private static final String className = MyAppDataProvides.class.getName();
	public static final Uri[] contentUris = { Uri.parse("content://com.sysato.tv.my_app_provider/my_app"), Uri.parse("content://com.sysato.tv.my_app_provider/download") };
	private static MyAppDbHelper dbHelper;
	private static final String[] tableNames = { "my_app", "download" };
	private static UriMatcher uriMatcher = new UriMatcher(-1);

	private static class MyAppDbHelper extends SQLiteOpenHelper {
		MyAppDbHelper(Context context) {
			super(context, "myapp.db", null, 1);
		}

		public void onCreate(SQLiteDatabase db) {
			// Both tables are created together when the file is first made. DATE and LONG are not
			// SQLite type names; under SQLite's affinity rules both get NUMERIC affinity, so whole
			// numbers are stored as integers.
			db.execSQL(new StringBuilder().append("CREATE TABLE ").append(MyAppDataProvides.tableNames[0]).append(" (").append("_id").append(" INTEGER PRIMARY KEY,").append("package_name")
					.append(" TEXT,").append("date").append(" DATE,").append("app_name").append(" TEXT,").append("collect_position").append(" INTEGER").append(");").toString());
			db.execSQL(new StringBuilder().append("CREATE TABLE ").append(MyAppDataProvides.tableNames[1]).append(" (").append("_id").append(" INTEGER PRIMARY KEY,").append("package_name")
					.append(" TEXT,").append("download_status").append(" INTEGER,").append("file_path").append(" TEXT,").append("app_name").append(" TEXT,").append("tmp_path").append(" TEXT,")
					.append("file_size").append(" LONG,").append("cur_size").append(" LONG").append(");").toString());
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			switch (oldVersion) {
			case 1:
				db.setVersion(newVersion);
				onCreate(db);
				break;
			default:
				break;
			}
			onCreate(db);
		}
	}

	static {
		uriMatcher.addURI("com.sysato.tv.my_app_provider", "my_app", 0);
		uriMatcher.addURI("com.sysato.tv.my_app_provider", "download", 1);
	}

	/**
	 * Static read path without URI matching: type 0 reads my_app, 1 reads download, and anything
	 * else throws IllegalArgumentException.
	 */
	public static Cursor queryTable(int type, String[] columns, String where, String[] values, String sortOrder) {
		if (type >= 0 && type < 2) {
			return dbHelper.getReadableDatabase().query(tableNames[type], columns, where, values, null, null, sortOrder);
		}
		throw new IllegalArgumentException("Unknown type:" + type);
	}

	public int delete(Uri uri, String where, String[] values) {
		int type = MyAppDataProvides.uriMatcher.match(uri);
		if (type >= 0 && type < 2) {
			return dbHelper.getWritableDatabase().delete(tableNames[type], where, values);
		}
		throw new IllegalArgumentException("Unknown URI:" + uri);
	}

	public String getType(Uri uri) {
		String type = "";
		// Each code maps to its table's directory MIME type, e.g. .../download gives code 1 and
		// vnd.android.cursor.dir/vnd.sysato.android.download.
		switch (MyAppDataProvides.uriMatcher.match(uri)) {
		case 0:
			type = "vnd.android.cursor.dir/vnd.sysato.android.my_app";
			break;
		case 1:
			type = "vnd.android.cursor.dir/vnd.sysato.android.download";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI:" + uri);
		}
		return type;
	}

	public Uri insert(Uri uri, ContentValues values) {
		int code = uriMatcher.match(uri);
		if (code >= 0 && code < 2) {
			// insert returns -1 on failure, and that becomes SQLException before any URI is built.
			long rowId = dbHelper.getWritableDatabase().insert(tableNames[code], "_id", values);
			if (rowId < 0L) {
				throw new SQLException("Failed to insert row into " + uri);
			}
			// The uri parameter is reused for the new row URI, which is the content URI for the
			// code plus the row id. The exception below still reports the caller's URI, because it
			// is only reached when no code matched.
			uri = ContentUris.withAppendedId(contentUris[code], rowId);
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}
		throw new IllegalArgumentException("Unknown URI:" + uri);
	}

	public boolean onCreate() {
		Context context = getContext();
		dbHelper = new MyAppDbHelper(context);
		return true;
	}

	public Cursor query(Uri uri, String[] columns, String where, String[] values, String sortOrder) {
		int code = uriMatcher.match(uri);
		if (code >= 0 && code < 2) {
			return dbHelper.getReadableDatabase().query(tableNames[code], columns, where, values, null, null, sortOrder);
		}
		throw new IllegalArgumentException("Unknown URI:" + uri);
	}

	/**
	 * Returns the number of rows changed in the matched table; neither delete nor update sends a
	 * change notification.
	 */
	public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
		int code = uriMatcher.match(uri);
		if (code >= 0 && code < 2) {
			return dbHelper.getWritableDatabase().update(tableNames[code], values, where, selectionArgs);
		}
		throw new IllegalArgumentException("Unknown URI:" + uri);
	}

}
