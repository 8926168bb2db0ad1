/*
 * Persists download records in the apk_download table through ApkDataProvider's static methods,
 * keyed by apk_id rather than the _id row key. save inserts a record only when no row with its
 * apk_id exists, and update rewrites just the progress fields of the matching row. fromCursor
 * turns a row back into an ApkDownloadInfo. Every selection goes through apkIdSelection, so ids
 * are quoted as SQL literals.
 */
package com.sysato.db.ApkDb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

public class ApkDownloadDao {
	private static final String tag = ApkDownloadDao.class.getSimpleName();

	public static Cursor queryAll() {
		// Returns all columns, newest first by timestamp; the caller owns the cursor and must
		// close it.
		return ApkDataProvider.queryTable(0, null, null, null, "timestamp DESC");
	}

	/**
	 * Reads the row the cursor currently points at without moving it, so the caller positions it
	 * first; a null cursor gives null.
	 */
	public static ApkDownloadInfo fromCursor(Cursor cursor) {
		ApkDownloadInfo apkDownloadInfo = null;
		if (cursor != null) {
			apkDownloadInfo = new ApkDownloadInfo();
			apkDownloadInfo.apkId = cursor.getString(cursor.getColumnIndex("apk_id"));
			apkDownloadInfo.apkTitle = cursor.getString(cursor.getColumnIndex("apk_title"));
			apkDownloadInfo.iconUrl = cursor.getString(cursor.getColumnIndex("litimg_url"));
			apkDownloadInfo.filePath = cursor.getString(cursor.getColumnIndex("local_path"));
			apkDownloadInfo.extension = cursor.getString(cursor.getColumnIndex("suffix"));
			apkDownloadInfo.downloadUrl = cursor.getString(cursor.getColumnIndex("url"));
			apkDownloadInfo.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
			apkDownloadInfo.status = cursor.getInt(cursor.getColumnIndex("status"));
			apkDownloadInfo.totalSize = cursor.getLong(cursor.getColumnIndex("finish_size"));
			apkDownloadInfo.downloadedSize = cursor.getLong(cursor.getColumnIndex("current_size"));
			apkDownloadInfo.createTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
		}
		return apkDownloadInfo;
	}

	public static void save(ApkDownloadInfo info) {
		// A record whose apk_id is already stored is skipped, so save never overwrites. The insert
		// itself throws SQLException if it fails.
		if (info != null && !existsById(info.apkId)) {
			ContentValues values = new ContentValues(11);
			values.put("apk_id", info.apkId);
			values.put("apk_title", info.apkTitle);
			values.put("litimg_url", info.iconUrl);
			values.put("local_path", info.filePath);
			values.put("suffix", info.extension);
			values.put("url", info.downloadUrl);
			values.put("package_name", info.packageName);
			values.put("status", Integer.valueOf(info.status));
			values.put("finish_size", Long.valueOf(info.totalSize));
			values.put("current_size", Long.valueOf(info.downloadedSize));
			values.put("timestamp", Long.valueOf(info.createTime));
			ApkDataProvider.insertTable(0, values);
		}
	}

	public static boolean existsById(String id) {
		boolean exists = true;
		// Fetches only apk_id for the match and closes the cursor before returning; a null cursor
		// counts as not found.
		Cursor cursor = ApkDataProvider.queryTable(0, new String[] { "apk_id" }, apkIdSelection(id), null, null);
		if (cursor == null || cursor.getCount() <= 0) {
			exists = false;
		}
		if (cursor != null) {
			cursor.close();
		}
		return exists;
	}

	public static void update(ApkDownloadInfo info) {
		ContentValues values = new ContentValues(5);
		String suffix;
		// A null extension is stored as an empty string, and title, URLs, package name and
		// timestamp are left as they were. If no row has the apk_id, nothing changes.
		if (info.extension == null) {
			suffix = "";
		} else {
			suffix = info.extension;
		}
		values.put("suffix", suffix);
		values.put("status", Integer.valueOf(info.status));
		values.put("local_path", info.filePath);
		values.put("finish_size", Long.valueOf(info.totalSize));
		values.put("current_size", Long.valueOf(info.downloadedSize));
		ApkDataProvider.updateTable(0, values, apkIdSelection(info.apkId), null);
	}

	public static void delete(ApkDownloadInfo apkDownloadInfo) {
		if (apkDownloadInfo != null) {
			ApkDataProvider.deleteTable(0, apkIdSelection(apkDownloadInfo.apkId), null);
		}
	}

	// Quotes the id as an SQL literal; a null id matches no row
	private static String apkIdSelection(String id) {
		return id == null ? "apk_id=null" : "apk_id=" + DatabaseUtils.sqlEscapeString(id);
	}
}
