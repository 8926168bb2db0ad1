/*
 * Stores and reads favorites, play history and download records by passing a table index to
 * VideoDatabase: 0 for favorites, 1 for play records and 3 for downloads. Methods that open a
 * cursor close it before returning, except queryDownloads, which hands the open cursor to its
 * caller. Favorites are removed softly by setting delete_mark, so the lookups differ in whether
 * they count soft-deleted rows: isFavorite and getFavoriteVideos skip them, while hasFavorite and
 * isFavoriteStored do not. Selections are built by joining integer ids into the SQL string, and no
 * selection arguments are passed. VideoDatabase.initialize must have run before any call that
 * reaches the database.
 */
package com.sysato.db.VideoDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.settings.AppPrefs;

import java.util.ArrayList;

public class VideoDao
{
  private static final String tag = VideoDao.class.getSimpleName();
  
  /**
   * Inserts a favorite row from a VideoInfo with both marks cleared and a time stamp in whole
   * seconds since the epoch, cast to int. A null argument does nothing, and so does a video id
   * that already has a row, even a soft-deleted one.
   */
  public static void addFavorite(VideoInfo videoInfo)
  {
    int timeStamp;
    if (videoInfo != null)
    {
      timeStamp = (int)(System.currentTimeMillis() / 1000L);
      if (!isFavoriteStored(videoInfo.id))
      {
        ContentValues values = new ContentValues();
        values.put("video_id",Integer.valueOf(videoInfo.id));
        values.put("image_url",videoInfo.image);
        values.put("show_title",videoInfo.title);
        values.put("episode",Integer.valueOf(videoInfo.episodesCount));
        values.put("update_mark",Integer.valueOf(0));
        values.put("time_stamp",Integer.valueOf(timeStamp));
        values.put("delete_mark",Integer.valueOf(0));
        VideoDatabase.insertIntoTable(0,values);
      }
    }
  }
  
  /**
   * Clears update_mark on the video's favorite rows, whether or not they are soft-deleted.
   */
  public static void clearUpdateMark(int videoId)
  {
    ContentValues values = new ContentValues();
    values.put("update_mark",Integer.valueOf(0));
    VideoDatabase.updateTable(0,values,"video_id=" + videoId,null);
  }
  
  public static void deleteAllFavorites()
  {
    // A null where clause deletes every favorite row, soft-deleted ones included.
    VideoDatabase.deleteFromTable(0,null,null);
  }
  
  /**
   * Deletes the download row that matches both the video id and the episode id; a null argument
   * does nothing.
   */
  public static void deleteDownload(DownloadInfo downloadInfo)
  {
    if (downloadInfo != null)
      VideoDatabase.deleteFromTable(3,"video_id=" + downloadInfo.videoId + " AND " + "episode" + "=" + downloadInfo.episodeId,null);
  }
  
  /**
   * Hard-deletes the row; isFavoriteStored counts soft-deleted rows too, so a row already marked
   * deleted is removed as well.
   */
  public static void deleteFavoriteById(int videoId)
  {
    if (isFavoriteStored(videoId))
    {
      ContentValues values = new ContentValues();
      values.put("video_id",Integer.valueOf(videoId));
      VideoDatabase.deleteFromTable(0,"video_id=" + videoId,null);
    }
  }
  
  /**
   * Deletes all listed favorites with a single IN statement; a null or empty list does nothing.
   */
  public static void deleteFavorites(ArrayList<FavoriteVideo> favorites)
  {
    if ((favorites != null) && (favorites.size() > 0))
    {
      StringBuilder builder = new StringBuilder("video_id").append(" IN (");
      builder.append(favorites.get(0).videoId);
      // The loop starts at index 0 after the first id was already appended, so the first id
      // appears twice: ids 5 and 9 give video_id IN (5,5,9), which matches the same rows as IN
      // (5,9).
      int i = 0;
      int size = favorites.size();
      while (i < size)
      {
        builder.append(',').append(favorites.get(i).videoId);
        i += 1;
      }
      VideoDatabase.deleteFromTable(0,builder.append(')').toString(),null);
    }
  }
  
  public static void deletePlayRecord(int videoId)
  {
    // Removes every play record of the video, across all of its episodes.
    VideoDatabase.deleteFromTable(1,"video_id=" + videoId,null);
  }
  
  public static void deletePlayRecords()
  {
    VideoDatabase.deleteFromTable(1,null,null);
  }
  
  /**
   * Reports whether a download row exists for this video and episode; only video_id is fetched
   * because only the row count is used.
   */
  public static boolean existsDownload(int videoId, int episode)
  {
    boolean exists = false;
    Cursor cursor = VideoDatabase.queryTable(3,new String[] { "video_id" },"video_id=" + videoId + " AND " + "episode" + "=" + episode,null,null);
    if ((cursor != null) && (cursor.getCount() > 0))
      exists = true;
    if (cursor != null)
      cursor.close();
    return exists;
  }
  
  /**
   * Lists favorites not soft-deleted, newest time stamp first, reading at most limit rows; a
   * negative limit, or one at least the row count, reads every row. With updatedFirst, entries
   * whose update_mark is 1 go ahead of the rest while each group keeps cursor order: rows A
   * (updated), B, C (updated) give A, C, B. An entry already in the list by FavoriteVideo.equals
   * is skipped but its row still counts toward the limit.
   */
  public static ArrayList<FavoriteVideo> getFavoriteVideos(boolean updatedFirst, int limit)
  {
    Cursor cursor = VideoDatabase.queryTable(0,null,"delete_mark=0",null,"time_stamp DESC");
    int count = cursor.getCount();
    if ((limit < 0) || (count <= limit))
      limit = count;
    ArrayList<FavoriteVideo> favorites = new ArrayList<FavoriteVideo>();
    cursor.moveToFirst();
    int insertIndex = 0;
    for (int i = 0; i < limit; i++)
    {
      FavoriteVideo favoriteVideo = new FavoriteVideo();
      favoriteVideo.videoId = cursor.getInt(cursor.getColumnIndex("video_id"));
      favoriteVideo.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
      favoriteVideo.showTitle = cursor.getString(cursor.getColumnIndex("show_title"));
      favoriteVideo.episodeCount = cursor.getInt(cursor.getColumnIndex("episode"));
      favoriteVideo.updated = cursor.getInt(cursor.getColumnIndex("update_mark")) == 1;
      if (updatedFirst && favoriteVideo.updated)
      {
        // updated favorites are kept ahead of the others, in cursor order
        if (!favorites.contains(favoriteVideo))
        {
          // insertIndex marks the end of the updated group; each updated entry goes there and the
          // mark moves one place on.
          favorites.add(insertIndex, favoriteVideo);
          insertIndex++;
        }
      }
      else if (!favorites.contains(favoriteVideo))
      {
        favorites.add(favoriteVideo);
      }
      cursor.moveToNext();
    }
    cursor.close();
    return favorites;
  }
  
  public static ArrayList<FavoriteVideo> getFavoritesUpdatedFirst(int limit)
  {
    return getFavoriteVideos(true,limit);
  }
  
  /**
   * Returns the first download row the query yields for the video, with no ordering requested, or
   * null when there is none.
   */
  public static DownloadInfo getDownload(int videoId)
  {
    Cursor cursor = VideoDatabase.queryTable(3,null,"video_id=" + videoId,null,null);
    DownloadInfo downloadInfo = null;
    if ((cursor != null) && (cursor.getCount() > 0))
    {
      cursor.moveToFirst();
      downloadInfo = readDownloadInfo(cursor);
    }
    if (cursor != null)
      cursor.close();
    return downloadInfo;
  }
  
  /**
   * Collects every download of the video keyed by episode id; SparseArray.append replaces the
   * value when an episode key repeats, so the later row wins. With no rows the result is an empty
   * array, never null.
   */
  public static SparseArray<DownloadInfo> getDownloadsByVideo(int videoId)
  {
    SparseArray<DownloadInfo> downloads = new SparseArray<DownloadInfo>();
    Cursor cursor = VideoDatabase.queryTable(3,null,"video_id=" + videoId,null,null);
    if (cursor != null)
    {
      if (cursor.moveToFirst())
      {
        do
        {
          DownloadInfo downloadInfo = readDownloadInfo(cursor);
          downloads.append(downloadInfo.episodeId,downloadInfo);
        }
        while (cursor.moveToNext());
      }
      cursor.close();
    }
    return downloads;
  }
  
  /**
   * Returns the first matching play record, or null when nothing matches or no cursor comes back.
   * No order is requested, so with a negative episode index any of the video's records may be
   * returned.
   */
  public static HistoryRecord getPlayRecord(int videoId, int episodeIndex)
  {
    HistoryRecord record = null;
    String selection = "video_id=" + videoId;
    // a negative episode index matches any episode
    Cursor cursor = VideoDatabase.queryTable(1,null,episodeIndex >= 0 ? selection + " AND episode_index=" + episodeIndex : selection,null,null);
    if (cursor != null)
    {
      if (cursor.getCount() > 0)
      {
        cursor.moveToFirst();
        record = new HistoryRecord();
        record.videoId = cursor.getInt(cursor.getColumnIndex("video_id"));
        record.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        record.showTitle = cursor.getString(cursor.getColumnIndex("show_title"));
        record.episodeId = cursor.getInt(cursor.getColumnIndex("episode_index"));
        record.siteType = cursor.getString(cursor.getColumnIndex("source_type"));
        record.lastPosition = cursor.getInt(cursor.getColumnIndex("last_position"));
        record.lastPathIndex = cursor.getInt(cursor.getColumnIndex("last_path_index"));
        record.lastPathPosition = cursor.getInt(cursor.getColumnIndex("last_path_position"));
        record.timeStamp = cursor.getInt(cursor.getColumnIndex("time_stamp"));
      }
      else
      {
        record = null;
      }
      cursor.close();
    }
    return record;
  }
  
  /**
   * Returns the video's play records newest first: the query sorts time_stamp ascending and the
   * loop walks from the last row back until it passes the first. No rows give an empty list; null
   * comes back only when the query returns no cursor.
   */
  public static ArrayList<HistoryRecord> getPlayRecords(int videoId)
  {
    ArrayList<HistoryRecord> records = null;
    Cursor cursor = VideoDatabase.queryTable(1,null,"video_id=" + videoId,null,"time_stamp");
    if (cursor != null)
    {
      records = new ArrayList<HistoryRecord>();
      if (cursor.getCount() > 0)
      {
        cursor.moveToLast();
        while (!cursor.isBeforeFirst())
        {
          HistoryRecord record = new HistoryRecord();
          record.videoId = cursor.getInt(cursor.getColumnIndex("video_id"));
          record.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
          record.showTitle = cursor.getString(cursor.getColumnIndex("show_title"));
          record.episodeId = cursor.getInt(cursor.getColumnIndex("episode_index"));
          record.siteType = cursor.getString(cursor.getColumnIndex("source_type"));
          record.lastPosition = cursor.getInt(cursor.getColumnIndex("last_position"));
          record.lastPathIndex = cursor.getInt(cursor.getColumnIndex("last_path_index"));
          record.lastPathPosition = cursor.getInt(cursor.getColumnIndex("last_path_position"));
          record.timeStamp = cursor.getInt(cursor.getColumnIndex("time_stamp"));
          records.add(record);
          cursor.moveToPrevious();
        }
      }
      cursor.close();
    }
    return records;
  }
  
  /**
   * Returns the latest play record of each of the most recently played videos, at most limit
   * videos; a negative limit means up to 100.
   */
  public static ArrayList<HistoryRecord> getRecentPlayRecords(int limit)
  {
    Cursor cursor = VideoDatabase.queryTable(1,null,null,null,"time_stamp DESC");
    int count = cursor.getCount();
    if (limit < 0)
    {
      if (count > 100)
        limit = 100;
      else
        limit = count;
    }
    else if (count <= limit)
    {
      limit = count;
    }
    ArrayList<Integer> videoIds = new ArrayList<Integer>();
    ArrayList<HistoryRecord> records = new ArrayList<HistoryRecord>();
    cursor.moveToFirst();
    // Rows arrive newest first and i ends each pass equal to the number of distinct videos found;
    // the last row stops the loop even when fewer were found. Rows v7, v7, v3 with limit 2: v7 is
    // added at i 0, the repeat sets i back so it is 1 again, v3 is added at i 1, and the last row
    // ends the loop with ids 7 and 3.
    for (int i = 0; i < limit; i++)
    {
      int videoId = cursor.getInt(cursor.getColumnIndex("video_id"));
      if (!videoIds.contains(videoId))
        videoIds.add(Integer.valueOf(videoId));
      else
        i--; // repeated videos do not count toward the limit
      if (cursor.isLast())
        break;
      cursor.moveToNext();
    }
    cursor.close();
    for (int i = 0; i < videoIds.size(); i++)
    {
      // getPlayRecords lists newest first, so get(0) is that video's most recent record; the id
      // came from the same table, so at least one record exists.
      records.add(getPlayRecords(videoIds.get(i).intValue()).get(0));
    }
    return records;
  }
  
  /**
   * Soft-deletes a favorite: delete_mark becomes 1, update_mark 0, and the time stamp is the
   * current second, or 0 when AppPrefs reports no login. Ids of zero or below are ignored.
   */
  public static void removeFavorite(Context context, int videoId)
  {
    if (videoId > 0)
    {
      ContentValues values = new ContentValues();
      long now = System.currentTimeMillis();
      long time = now;
      if (!AppPrefs.isLoggedIn(context))
        time = 0L;
      values.put("time_stamp",Long.valueOf(time / 1000L));
      values.put("update_mark",Integer.valueOf(0));
      values.put("delete_mark",Integer.valueOf(1));
      VideoDatabase.updateTable(0,values,"video_id=" + videoId,null);
    }
  }
  
  /**
   * Reverses removeFavorite by clearing delete_mark, with the same time stamp rule and the same
   * guard on the id.
   */
  public static void restoreFavorite(Context context, int videoId)
  {
    if (videoId > 0)
    {
      ContentValues values = new ContentValues();
      long now = System.currentTimeMillis();
      long time = now;
      if (!AppPrefs.isLoggedIn(context))
        time = 0L;
      values.put("time_stamp",Long.valueOf(time / 1000L));
      values.put("update_mark",Integer.valueOf(0));
      values.put("delete_mark",Integer.valueOf(0));
      VideoDatabase.updateTable(0,values,"video_id=" + videoId,null);
    }
  }
  
  /**
   * Inserts a download row unless one already exists for the same video and episode;
   * highDefinition is stored as 1 or 0 and createTime goes into the timestamp column.
   */
  public static void saveDownload(DownloadInfo downloadInfo)
  {
    if ((downloadInfo != null) && (!existsDownload(downloadInfo.videoId,downloadInfo.episodeId)))
    {
      ContentValues values = new ContentValues(17);
      values.put("video_type",downloadInfo.videoType);
      values.put("video_id",Integer.valueOf(downloadInfo.videoId));
      values.put("episode",Integer.valueOf(downloadInfo.episodeId));
      values.put("show_title",downloadInfo.showTitle);
      values.put("image_url",downloadInfo.imageUrl);
      values.put("source",downloadInfo.siteType);
      values.put("source_image",downloadInfo.siteIconUrl);
      values.put("definition",Integer.valueOf(downloadInfo.highDefinition ? 1 : 0));
      values.put("local_path",downloadInfo.directory);
      values.put("status",Integer.valueOf(downloadInfo.status));
      values.put("block_num",Integer.valueOf(downloadInfo.segmentCount));
      values.put("finish_block",Integer.valueOf(downloadInfo.segmentIndex));
      values.put("finish_size",Integer.valueOf(downloadInfo.downloadedSize));
      values.put("current_size",Integer.valueOf(downloadInfo.segmentDownloaded));
      values.put("current_block_size",Integer.valueOf(downloadInfo.segmentSize));
      values.put("timestamp",Long.valueOf(downloadInfo.createTime));
      VideoDatabase.insertIntoTable(3,values);
    }
  }
  
  /**
   * Updates when a record exists for this video and episode, otherwise inserts. The update matches
   * rows by video_id and episode_index.
   */
  public static void savePlayRecord(int videoId, int episodeIndex, String sourceType, String imageUrl, String showTitle, int lastPosition, int lastPathIndex, int lastPathPosition)
  {
    // Seconds since the epoch, cast to int like the other favorite and history time stamps.
    int timeStamp = (int)(System.currentTimeMillis() / 1000L);
    ContentValues values;
    if (hasPlayRecord(videoId,episodeIndex))
    {
      values = new ContentValues(6);
      values.put("episode_index",Integer.valueOf(episodeIndex));
      values.put("source_type",sourceType);
      values.put("image_url",imageUrl);
      values.put("show_title",showTitle);
      values.put("last_position",Integer.valueOf(lastPosition));
      values.put("last_path_index",Integer.valueOf(lastPathIndex));
      values.put("last_path_position",Integer.valueOf(lastPathPosition));
      values.put("time_stamp",Integer.valueOf(timeStamp));
      VideoDatabase.updateTable(1,values,"video_id=" + videoId + " AND " + "episode_index" + "=" + episodeIndex,null);
    }
    else
    {
      values = new ContentValues(7);
      values.put("video_id",Integer.valueOf(videoId));
      values.put("episode_index",Integer.valueOf(episodeIndex));
      values.put("source_type",sourceType);
      values.put("image_url",imageUrl);
      values.put("show_title",showTitle);
      values.put("last_position",Integer.valueOf(lastPosition));
      values.put("last_path_index",Integer.valueOf(lastPathIndex));
      values.put("last_path_position",Integer.valueOf(lastPathPosition));
      values.put("time_stamp",Integer.valueOf(timeStamp));
      VideoDatabase.insertIntoTable(1,values);
    }
  }
  
  /**
   * Maps the cursor's current row to a DownloadInfo without moving the cursor, so callers position
   * it first; a null cursor gives null. Any nonzero definition value reads as high definition.
   */
  public static DownloadInfo readDownloadInfo(Cursor cursor)
  {
    DownloadInfo downloadInfo;
    if (cursor == null)
    {
      downloadInfo = null;
    }
    else
    {
      downloadInfo = new DownloadInfo();
      downloadInfo.videoType = cursor.getString(cursor.getColumnIndex("video_type"));
      downloadInfo.videoId = cursor.getInt(cursor.getColumnIndex("video_id"));
      downloadInfo.episodeId = cursor.getInt(cursor.getColumnIndex("episode"));
      downloadInfo.showTitle = cursor.getString(cursor.getColumnIndex("show_title"));
      downloadInfo.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
      downloadInfo.siteType = cursor.getString(cursor.getColumnIndex("source"));
      downloadInfo.siteIconUrl = cursor.getString(cursor.getColumnIndex("source_image"));
      downloadInfo.highDefinition = cursor.getInt(cursor.getColumnIndex("definition")) != 0;
      downloadInfo.directory = cursor.getString(cursor.getColumnIndex("local_path"));
      downloadInfo.status = cursor.getInt(cursor.getColumnIndex("status"));
      downloadInfo.segmentCount = cursor.getInt(cursor.getColumnIndex("block_num"));
      downloadInfo.segmentIndex = cursor.getInt(cursor.getColumnIndex("finish_block"));
      downloadInfo.downloadedSize = cursor.getInt(cursor.getColumnIndex("finish_size"));
      downloadInfo.segmentDownloaded = cursor.getInt(cursor.getColumnIndex("current_size"));
      downloadInfo.segmentSize = cursor.getInt(cursor.getColumnIndex("current_block_size"));
      downloadInfo.status = cursor.getInt(cursor.getColumnIndex("status"));
      downloadInfo.createTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
    }
    return downloadInfo;
  }
  
  /**
   * Returns all download rows newest first as an open cursor, which the caller must close.
   */
  public static Cursor queryDownloads()
  {
    return VideoDatabase.queryTable(3,null,null,null,"timestamp DESC");
  }
  
  /**
   * Reports whether any favorite row exists for the video, soft-deleted rows included.
   */
  public static boolean hasFavorite(int videoId)
  {
    boolean exists = false;
    Cursor cursor = VideoDatabase.queryTable(0,new String[] { "video_id" },"video_id=" + videoId,null,null);
    if ((cursor != null) && (cursor.getCount() > 0))
      exists = true;
    if (cursor != null)
      cursor.close();
    return exists;
  }
  
  /**
   * Reports whether a play record exists for this video and episode index; an exception from
   * getCount yields false, and the finally block closes the cursor on both paths.
   */
  public static boolean hasPlayRecord(int videoId, int episodeIndex)
  {
    boolean exists = false;
    Cursor cursor = VideoDatabase.queryTable(1,null,"video_id=" + videoId + " AND " + "episode_index" + "=" + episodeIndex,null,null);
    if (cursor != null)
    {
      try
      {
        exists = cursor.getCount() > 0;
      }
      catch (Exception e)
      {
        return exists;
      }
      finally
      {
        cursor.close();
      }
    }
    return exists;
  }
  
  /**
   * The same check as hasFavorite, used by addFavorite and deleteFavoriteById to see rows in
   * either delete state.
   */
  private static boolean isFavoriteStored(int videoId)
  {
    boolean exists = false;
    Cursor cursor = VideoDatabase.queryTable(0,new String[] { "video_id" },"video_id=" + videoId,null,null);
    if ((cursor != null) && (cursor.getCount() > 0))
      exists = true;
    if (cursor != null)
      cursor.close();
    return exists;
  }
  
  /**
   * Overwrites the progress and state columns of the download matching the video and episode,
   * leaving the other columns as they are; downloadInfo must not be null.
   */
  public static void updateDownload(DownloadInfo downloadInfo)
  {
    ContentValues values = new ContentValues(8);
    values.put("source",downloadInfo.siteType);
    values.put("status",Integer.valueOf(downloadInfo.status));
    values.put("block_num",Integer.valueOf(downloadInfo.segmentCount));
    values.put("finish_block",Integer.valueOf(downloadInfo.segmentIndex));
    values.put("finish_size",Integer.valueOf(downloadInfo.downloadedSize));
    values.put("current_size",Integer.valueOf(downloadInfo.segmentDownloaded));
    values.put("current_block_size",Integer.valueOf(downloadInfo.segmentSize));
    values.put("definition",Integer.valueOf(downloadInfo.highDefinition ? 1 : 0));
    VideoDatabase.updateTable(3,values,"video_id=" + downloadInfo.videoId + " AND " + "episode" + "=" + downloadInfo.episodeId,null);
  }
  
  /**
   * Sets the stored episode and the update flag on the video's favorite rows, soft-deleted ones
   * included.
   */
  public static void updateFavoriteEpisode(int videoId, int episode, boolean updated)
  {
    ContentValues values = new ContentValues();
    values.put("episode",Integer.valueOf(episode));
    values.put("update_mark",Integer.valueOf(updated ? 1 : 0));
    VideoDatabase.updateTable(0,values,"video_id=" + videoId,null);
  }
  
  /**
   * True only when a row for this video and episode has status 2.
   */
  public static boolean isDownloadCompleted(int videoId, int episode)
  {
    boolean completed = false;
    Cursor cursor = VideoDatabase.queryTable(3,new String[] { "video_id" },"video_id=" + videoId + " AND " + "episode" + "=" + episode + " AND " + "status" + "=" + 2,null,null);
    if ((cursor != null) && (cursor.getCount() > 0))
      completed = true;
    if (cursor != null)
      cursor.close();
    return completed;
  }
  
  /**
   * Updates the video's favorite rows when one not marked deleted exists, otherwise inserts a new
   * row, so a video whose only row is soft-deleted takes the insert branch. Both paths set the
   * time stamp to the current second.
   */
  public static void saveFavorite(int videoId, String imageUrl, String showTitle, int episode, boolean updated)
  {
    int timeStamp = (int)(System.currentTimeMillis() / 1000L);
    if (isFavorite(videoId))
    {
      ContentValues values = new ContentValues();
      values.put("image_url",imageUrl);
      values.put("show_title",showTitle);
      values.put("episode",Integer.valueOf(episode));
      values.put("update_mark",Integer.valueOf(updated ? 1 : 0));
      values.put("time_stamp",Integer.valueOf(timeStamp));
      VideoDatabase.updateTable(0,values,"video_id=" + videoId,null);
    }
    else
    {
      ContentValues values = new ContentValues();
      values.put("video_id",Integer.valueOf(videoId));
      values.put("image_url",imageUrl);
      values.put("show_title",showTitle);
      values.put("episode",Integer.valueOf(episode));
      values.put("update_mark",Integer.valueOf(updated ? 1 : 0));
      values.put("time_stamp",Integer.valueOf(timeStamp));
      values.put("delete_mark",Integer.valueOf(0));
      VideoDatabase.insertIntoTable(0,values);
    }
  }
  
  /**
   * Reports whether the video has a favorite row that is not marked deleted.
   */
  public static boolean isFavorite(int videoId)
  {
    boolean exists = false;
    Cursor cursor = VideoDatabase.queryTable(0,new String[] { "video_id" },"video_id=" + videoId + " AND " + "delete_mark" + "=" + 0,null,null);
    if ((cursor != null) && (cursor.getCount() > 0))
      exists = true;
    if (cursor != null)
      cursor.close();
    return exists;
  }
}
