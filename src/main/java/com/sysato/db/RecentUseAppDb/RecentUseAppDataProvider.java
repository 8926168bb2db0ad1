/*
 * Stores recently used apps in a single SQLite table, recent.db, and exposes it two ways. The
 * standard ContentProvider methods are keyed by URI, while the static updateRecord, deleteRecord,
 * insertRecord and queryRecords take an integer type that indexes tableNames directly. Both paths
 * share the static DatabaseHelper assigned in onCreate, so the static methods work only in a
 * process where this provider has already been created. Only the URI insert notifies observers;
 * the static insert returns the raw row id without notifying.
 */
package com.sysato.db.RecentUseAppDb;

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

public class RecentUseAppDataProvider extends ContentProvider {
    private static final String tag = RecentUseAppDataProvider.class.getName();
    /**
     * Static, so the static record methods and every provider instance in the process use the same
     * helper.
     */
    private static DatabaseHelper dbHelper;
	
	/**
	 * Same order as tableNames; the URI insert uses the match code to choose the base URI for the
	 * new row.
	 */
	public static final Uri[] contentUris = new Uri[]{
        Uri.parse("content://com.sysato.tv.recentuseappdataprovider/recent_use_app")
    };
	private static final String[] tableNames = new String[] {
        "recent_use_app"
    };
	/**
	 * Only code 0 is registered, so every other URI is NO_MATCH (-1).
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI("com.sysato.tv.recentuseappdataprovider", tableNames[0], 0);
	}

	/**
	 * type plays the part of the URI match code, so 0 is the only accepted value; returns the
	 * number of rows changed.
	 */
	public static int updateRecord(int type, ContentValues values,
			String selection, String[] selectionArgs) {
		if (type < 0 || type >= tableNames.length) {
			throw new IllegalArgumentException("Unknown type:" + type);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.update(tableNames[type], values, selection, selectionArgs);
		return count;
	}
	
	/**
	 * Returns the number of rows deleted; a null selection clears the whole table.
	 */
	public static int deleteRecord(int type, String selection, String[] selectionArgs) {
		if (type < 0 || type >= tableNames.length) {
			throw new IllegalArgumentException("Unknown type:" + type);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.delete(tableNames[type], selection, selectionArgs);
		return count;
	}
	
	/**
	 * Unlike insert(Uri, ...), this returns the new row id instead of a URI and notifies no
	 * observers; a failed insert throws SQLException.
	 */
	public static long insertRecord(int type, ContentValues values) {
		if (type < 0 || type >= tableNames.length) {
			throw new IllegalArgumentException("Unknown type:" + type);
		}
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowID = db.insert(tableNames[type], "_id", values);
        if (rowID < 0) {
            throw new SQLException("Failed to insert row into " + type);
        }
        return rowID;
	}
	
	/**
	 * Same query as the URI version but selected by type; the caller must close the returned
	 * cursor.
	 */
	public static Cursor queryRecords(int type, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (type < 0 || type >= tableNames.length) {
			throw new IllegalArgumentException("Unknown type:" + type);
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(tableNames[type], projection, selection, selectionArgs, null, null, sortOrder);
		return cursor;
	}
	
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = uriMatcher.match(uri);
        if (code < 0 || code >= tableNames.length) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(tableNames[code], selection, selectionArgs);
        return count;
	}

	/**
	 * Only the table path matches, so a URI ending in a row id throws.
	 */
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 0:
			return "vnd.android.cursor.dir/vnd.sysato.android.recent_use_app";
	    }
		throw new IllegalArgumentException("Unknown URI:" + uri);
	}

	public Uri insert(Uri uri, ContentValues values) {
	    int code = uriMatcher.match(uri);
        if (code < 0 || code >= tableNames.length) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The _id null-column hack lets an empty ContentValues still insert a row; -1 signals
        // failure.
        long rowID = db.insert(tableNames[code], "_id", values);
        if (rowID >= 0) {
            Uri id2c = ContentUris.withAppendedId(contentUris[code], rowID);
            // Observers of the new row URI are notified, so resolver-based watchers see inserts
            // made through this path.
            getContext().getContentResolver().notifyChange(id2c, null);
            return id2c;
        }
        throw new SQLException("Failed to insert row into " + uri);
	}

	public boolean onCreate() {
		Context context = getContext();
        // Only constructs the helper; recent.db and its table are created on the first database
        // access.
        dbHelper = new DatabaseHelper(context);      
        return false;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int code = uriMatcher.match(uri);
        if (code < 0 || code >= tableNames.length) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(tableNames[code], projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
	    int code = uriMatcher.match(uri);
        if (code < 0 || code >= tableNames.length) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.update(tableNames[code], values, selection, selectionArgs);
        return count;
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
	    DatabaseHelper(Context context) {
	        // Version 1; an existing file with a lower version makes the framework call onUpgrade.
	        super(context, "recent.db", null, 1);
	    }
	
	    public void onCreate(SQLiteDatabase db) {
	        StringBuilder buffer = new StringBuilder();
	        buffer.append("CREATE TABLE ").append(RecentUseAppDataProvider.tableNames[0]);
	        buffer.append(" (_id INTEGER PRIMARY KEY,");
	        buffer.append("package_name TEXT,");
	        buffer.append("title TEXT,");
	        // timestamp holds the last-use time that RecentUseAppDao sorts by, newest first.
	        buffer.append("timestamp LONG");
	        buffer.append(");");
	        db.execSQL(buffer.toString());
	    }
	
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // Case 1 only resets the stored version, and onCreate then runs for any old version.
	        switch(oldVersion) {
	            case 1:
	            	db.setVersion(newVersion);
	        }
	        
	        onCreate(db);
	    }
	}
}
