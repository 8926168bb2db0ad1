/*
 * Static helpers that keep recently used apps in the recent-app table by calling
 * RecentUseAppDataProvider's static methods directly, with type 0 for its only table.
 * saveRecentApp and removeApp first ask isRecent whether the package already has a row, then
 * insert, refresh the timestamp or delete. Because the provider's static methods use the helper
 * set in its onCreate, that provider must exist before any of these calls run.
 */
package com.sysato.db.RecentUseAppDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class RecentUseAppDao {
	private static final String tag = RecentUseAppDao.class.getSimpleName();
		
	/**
	 * Returns every column of every row, newest first by timestamp.
	 */
	public static Cursor queryAll(){
		return RecentUseAppDataProvider.queryRecords(0, null, null, null, "timestamp DESC");
	}
	
	/**
	 * Reads the row at the cursor's current position, so the caller must already have moved it
	 * onto a row; a null cursor yields null.
	 */
	public static RecentUseAppInfo fromCursor(Cursor cursor) {
		RecentUseAppInfo recentAppInfo = null;
		if(cursor != null) {
			recentAppInfo = new RecentUseAppInfo();
			recentAppInfo.appName = cursor.getString(cursor.getColumnIndex("title"));
			recentAppInfo.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
			recentAppInfo.lastUseTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
		}
		return recentAppInfo;
	}

	public static void initialize(Context context) {
		// Only the side effect of opening the database matters; the result is discarded and the
		// cursor closed at once.
		Cursor c = queryAll();//init table if not exist
		if (c != null) {
			c.close();
		}
	}
	
	public static void saveRecentApp(RecentUseAppInfo info){
		if(info != null){			
			// A package already present only has its timestamp refreshed, so saving does not add a
			// second row for it.
			if(!isRecent(info.packageName)){
				ContentValues values = new ContentValues(3);
				values.put("title", info.appName);
				values.put("package_name", info.packageName);
				values.put("timestamp", info.lastUseTime);
				
				RecentUseAppDataProvider.insertRecord(0, values);
			}
			else{
				updateTimestamp(info);
			}
		}		
	}

	public static void removeApp(String packagename) {
		if(packagename != null){
			String filter = "package_name=?";
			
			// Deletes only when a row exists, so removing an unknown package changes nothing.
			if(isRecent(packagename)){
				RecentUseAppDataProvider.deleteRecord(0, filter, new String[]{packagename});
			}
		}
	}

	public static void updateTimestamp(RecentUseAppInfo info) {
		ContentValues values = new ContentValues(1);
		values.put("timestamp", info.lastUseTime);
		
		String filter = "package_name='" + info.packageName + "'";
		// A non-null package name is bound as an argument rather than written into the SQL text.
		if (info.packageName != null) {
			filter = "package_name=?";
		}
		
		RecentUseAppDataProvider.updateRecord(0, values, filter,
				info.packageName != null ? new String[]{info.packageName} : null);
	}
	
	/**
	 * Returns true when at least one row has this package name; the cursor is closed before
	 * returning.
	 */
	public static boolean isRecent(String packageName){
		boolean bRet = false;
		
		String selection = "package_name= '" + packageName + "'";
		String[] selectionArgs = null;
		if (packageName != null) {
			selection = "package_name= ?";
			selectionArgs = new String[]{packageName};
		}
		Cursor c = RecentUseAppDataProvider.queryRecords(0, 
				new String[]{"package_name"}, 
				selection, 
				selectionArgs, null);
		if(c != null && c.getCount() > 0){
			bRet = true;
		}
		
		if(c != null){
			c.close();
		}
		
		return bRet;
	}
}
