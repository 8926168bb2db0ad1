/*
 * Wraps a single-table SQLite database, child_history.db at version 1, as a content provider, with
 * a static query method for direct callers. The static helper can be set up either by the
 * provider's onCreate or by an earlier call to initDatabase with any context, and queryTable needs
 * one of these to have run. The URI methods map the path child_history to code 0 and accept only
 * that code; any other path matches -1 and throws IllegalArgumentException.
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

public class ChildHistoryProvider extends ContentProvider {
	public static final Uri[] contentUris = { Uri.parse("content://com.sysato.db.child_history_dc/child_history") };
	private static final String[] tableNames = { "child_history" };
	private static ChildHistoryDbHelper dbHelper;
	private static UriMatcher uriMatcher = new UriMatcher(-1);

	private static class ChildHistoryDbHelper extends SQLiteOpenHelper {
		ChildHistoryDbHelper(Context context) {
			super(context, "child_history.db", null, 1);
		}

		public void onCreate(SQLiteDatabase db) {
			db.execSQL(new StringBuilder().append("CREATE TABLE ").append(ChildHistoryProvider.tableNames[0]).append(" (")
					.append("_id").append(" INTEGER PRIMARY KEY,")
					.append("video_id").append(" INTEGER,")
					.append("episode_index").append(" INTEGER,")
					.append("source_type").append(" TEXT,")
					.append("image_url").append(" TEXT,")
					.append("show_title").append(" TEXT,")
					.append("last_position").append(" INTEGER,")
					.append("last_path_index").append(" INTEGER,")
					.append("last_path_position").append(" INTEGER,")
					.append("time_stamp").append(" INTEGER")
					.append(");")
					.toString());
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	static {
		// Registers the only path; its code 0 is also the index into tableNames and contentUris.
		uriMatcher.addURI("com.sysato.db.child_history_dc", "child_history", 0);
	}

	/**
	 * Static read path that skips URI matching. type must be 0; anything else throws
	 * IllegalArgumentException.
	 */
	public static Cursor queryTable(int type, String[] columns, String where, String[] whereArgs, String sortOrder) {
		if (type >= 0 && type < 1) {
			return dbHelper.getReadableDatabase().query(tableNames[type], columns, where, whereArgs, null, null, sortOrder);
		}
		throw new IllegalArgumentException("Unknown type:" + type);
	}

	/**
	 * Creates the helper once, so later calls, including the one from onCreate, keep the first
	 * helper and its context. The SQLiteOpenHelper constructor does not open the file; that
	 * happens on the first getReadableDatabase or getWritableDatabase call.
	 */
	public static void initDatabase(Context context) {
		if (dbHelper == null) {
			dbHelper = new ChildHistoryDbHelper(context);
		}
	}

	/**
	 * Deletes rows matching where and returns the count; unlike insert, it sends no change
	 * notification.
	 */
	public int delete(Uri uri, String where, String[] whereArgs) {
		int code = uriMatcher.match(uri);
		if (code >= 0 && code < 1) {
			return dbHelper.getWritableDatabase().delete(tableNames[code], where, whereArgs);
		}
		throw new IllegalArgumentException("Unknown URI:" + uri);
	}

	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 0:
			return "vnd.android.cursor.dir/vnd.sysato.tvbox.child_history";

		default:
			throw new IllegalArgumentException("Unknown URI:" + uri);
		}
	}

	public Uri insert(Uri uri, ContentValues contentValues) {
		int code = uriMatcher.match(uri);
		if (code >= 0 && code < 1) {
			// A negative row id means the insert failed and becomes SQLException. Otherwise the
			// row URI, e.g. .../child_history/3 for row 3, is notified and returned.
			long rowId = dbHelper.getWritableDatabase().insert(tableNames[code], "_id", contentValues);
			if (rowId < 0L) {
				throw new SQLException("Failed to insert row into " + uri);
			}
			else {
				Uri rowUri = ContentUris.withAppendedId(contentUris[code], rowId);
				getContext().getContentResolver().notifyChange(rowUri, null);
				return rowUri;
			}
		}
		throw new IllegalArgumentException("Unknown URI:" + uri);
	}

	public boolean onCreate() {
		initDatabase(getContext());
		return false;
	}

	public Cursor query(Uri uri, String[] columns, String where, String[] whereArgs, String sortOrder) {
		int code = uriMatcher.match(uri);
		if (code >= 0 && code < 1) {
			return dbHelper.getReadableDatabase().query(tableNames[code], columns, where, whereArgs, null, null, sortOrder);
		}
		throw new IllegalArgumentException("Unknown URI:" + uri);
	}

	/**
	 * Returns the number of rows changed; as with delete, observers are not notified.
	 */
	public int update(Uri uri, ContentValues contentValues, String where, String[] whereArgs) {
		int code = uriMatcher.match(uri);
		if (code >= 0 && code < 1) {
			return dbHelper.getWritableDatabase().update(tableNames[code], contentValues, where, whereArgs);
		}
		throw new IllegalArgumentException("Unknown URI:" + uri);
	}

}
