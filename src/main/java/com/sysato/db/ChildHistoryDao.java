/*
 * Reads one child_history row, matched by video and optionally by episode, into a ChildHistoryInfo
 * through ChildHistoryProvider.queryTable.
 */
package com.sysato.db;

import android.database.Cursor;

public class ChildHistoryDao {
	public static ChildHistoryInfo findHistory(int video_id, int episode_index) {
		ChildHistoryInfo info = null;
		String where = "video_id=" + video_id;
		// A negative episode_index drops the episode filter, so any row for the video can match.
		// With no sort order, SQLite decides which row comes first.
		if (episode_index >= 0) {
			where = where + " AND episode_index=" + episode_index;
		}
		Cursor cursor = ChildHistoryProvider.queryTable(0, null, where, null, null);
		if (cursor != null) {
			// Only the first row is read. No match or a null cursor returns null, and a non-null
			// cursor is closed in both cases.
			if (cursor.getCount() > 0) {
				info = new ChildHistoryInfo();
				cursor.moveToFirst();
				info.videoId = cursor.getInt(cursor.getColumnIndex("video_id"));
				info.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
				info.showTitle = cursor.getString(cursor.getColumnIndex("show_title"));
				info.episodeId = cursor.getInt(cursor.getColumnIndex("episode_index"));
				info.siteType = cursor.getString(cursor.getColumnIndex("source_type"));
				info.lastPosition = cursor.getInt(cursor.getColumnIndex("last_position"));
				info.lastPathIndex = cursor.getInt(cursor.getColumnIndex("last_path_index"));
				info.lastPathPosition = cursor.getInt(cursor.getColumnIndex("last_path_position"));
				info.timeStamp = cursor.getInt(cursor.getColumnIndex("time_stamp"));
			}
			cursor.close();
		}
		return info;
	}
}
