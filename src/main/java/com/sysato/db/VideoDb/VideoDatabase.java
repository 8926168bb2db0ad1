/*
 * Owns the SQLite database behind the video records: a single helper, created by initialize,
 * serves every read and write, and callers pick a table by its index into tableNames. Each access
 * method checks that the index names one of the four tables before touching the database. The
 * helper creates all four tables on a new database and brings files from versions 1 and 2 up to
 * schema version 3.
 */
package com.sysato.db.VideoDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoDatabase
{
  private static final String className = VideoDatabase.class.getCanonicalName();
  /**
   * Shared by every static method; it stays null until initialize runs, so any table access before
   * that throws a NullPointerException.
   */
  private static DatabaseHelper databaseHelper;
  /**
   * Table indices used across the package: 0 favorite_video, 1 play_record, 2 search_record, 3
   * video_download.
   */
  protected static final String[] tableNames = { "favorite_video", "play_record", "search_record", "video_download" };
  
  /**
   * Kept separate because both onCreate and the upgrade from version 1 create this table.
   */
  private static void createDownloadTable(SQLiteDatabase database)
  {
    database.execSQL("CREATE TABLE " + tableNames[3] + " (" + "_id" + " INTEGER PRIMARY KEY" + "," + "video_type" + " TEXT" + "," + "video_id" + " INTEGER" + "," + "episode" + " INTEGER" + "," + "image_url" + " TEXT" + "," + "show_title" + " TEXT" + "," + "source" + " TEXT" + "," + "source_image" + " TEXT" + "," + "definition" + " INTEGER" + "," + "local_path" + " TEXT" + "," + "status" + " INTEGER" + "," + "block_num" + " INTEGER" + "," + "finish_block" + " INTEGER" + "," + "finish_size" + " INTEGER" + "," + "current_size" + " INTEGER" + "," + "current_block_size" + " INTEGER" + "," + "checksum" + " TEXT" + "," + "timestamp" + " LONG" + ");");
  }
  
  /**
   * Writes every favorite row, soft-deleted ones included and newest first, as
   * videoId,deleteMark,timeStamp followed by a semicolon: video 5 removed while logged out gives
   * 5,1,0; and an empty table gives an empty string.
   */
  public static String buildFavoritesSnapshot()
  {
    Cursor cursor = queryTable(0,null,null,null,"time_stamp DESC");
    StringBuilder builder = new StringBuilder();
    int count = cursor.getCount();
    cursor.moveToFirst();
    int i = 0;
    while (i < count)
    {
      int videoId = cursor.getInt(cursor.getColumnIndex("video_id"));
      int deleteMark = cursor.getInt(cursor.getColumnIndex("delete_mark"));
      int timeStamp = cursor.getInt(cursor.getColumnIndex("time_stamp"));
      builder.append(videoId).append(',').append(deleteMark).append(',').append(timeStamp).append(';');
      cursor.moveToNext();
      i += 1;
    }
    cursor.close();
    return builder.toString();
  }
  
  /**
   * Inserts one row and returns its row id; the _id argument lets SQLite insert a row from empty
   * values, and a negative result is raised as an SQLException.
   */
  public static long insertIntoTable(int table, ContentValues values)
  {
    if ((table < 0) || (table >= 4))
      throw new IllegalArgumentException("Unknown type:" + table);
    long rowId = databaseHelper.getWritableDatabase().insert(tableNames[table],"_id",values);
    if (rowId < 0L)
      throw new SQLException("Failed to insert row into " + table);
    return rowId;
  }
  
  public static Cursor queryTable(int table, String[] columns, String selection, String[] selectionArgs, String orderBy)
  {
    if ((table < 0) || (table >= 4))
      throw new IllegalArgumentException("Unknown type:" + table);
    // Returns the open cursor from the readable database; the caller closes it.
    return databaseHelper.getReadableDatabase().query(tableNames[table],columns,selection,selectionArgs,null,null,orderBy);
  }
  
  public static int updateTable(int table, ContentValues values, String whereClause, String[] whereArgs)
  {
    if ((table < 0) || (table >= 4))
      throw new IllegalArgumentException("Unknown type:" + table);
    // Returns the number of rows changed.
    return databaseHelper.getWritableDatabase().update(tableNames[table],values,whereClause,whereArgs);
  }
  
  public static int deleteFromTable(int table, String whereClause, String[] whereArgs)
  {
    if ((table < 0) || (table >= 4))
      throw new IllegalArgumentException("Unknown type:" + table);
    // Returns the number of rows deleted; a null where clause deletes them all.
    return databaseHelper.getWritableDatabase().delete(tableNames[table],whereClause,whereArgs);
  }
  
  /**
   * Creates the helper only once; later calls keep the first helper whatever context they pass.
   */
  public static void initialize(Context context)
  {
    if (databaseHelper == null)
      databaseHelper = new DatabaseHelper(context);
  }
  
  private static class DatabaseHelper
    extends SQLiteOpenHelper
  {
    DatabaseHelper(Context context)
    {
      // Opens videos.db at schema version 3; SQLiteOpenHelper runs onCreate or onUpgrade when the
      // database is first opened and its stored version differs.
      super(context,"videos.db",null,3);
    }
    
    @Override
    public void onCreate(SQLiteDatabase database)
    {
      database.execSQL("CREATE TABLE " + VideoDatabase.tableNames[0] + " (" + "_id" + " INTEGER PRIMARY KEY" + "," + "video_id" + " INTEGER" + "," + "image_url" + " TEXT" + "," + "show_title" + " TEXT" + "," + "episode" + " INTEGER" + "," + "update_mark" + " INTEGER" + "," + "time_stamp" + " INTEGER" + "," + "delete_mark" + " INTEGER" + ");");
      database.execSQL("CREATE TABLE " + VideoDatabase.tableNames[1] + " (" + "_id" + " INTEGER PRIMARY KEY" + "," + "video_id" + " INTEGER" + "," + "episode_index" + " INTEGER" + "," + "source_type" + " TEXT" + "," + "image_url" + " TEXT" + "," + "show_title" + " TEXT" + "," + "last_position" + " INTEGER" + "," + "last_path_index" + " INTEGER" + "," + "last_path_position" + " INTEGER" + "," + "time_stamp" + " INTEGER" + ");");
      database.execSQL("CREATE TABLE " + VideoDatabase.tableNames[2] + " (" + "_id" + " INTEGER PRIMARY KEY" + "," + "key_word" + " TEXT" + "," + "time_stamp" + " INTEGER" + ");");
      VideoDatabase.createDownloadTable(database);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
      // Each case applies every change from its version onward: a version 1 file gets the download
      // table and the delete_mark column, a version 2 file only the column, and existing favorites
      // read delete_mark as 0.
      switch (oldVersion)
      {
      case 1:
        VideoDatabase.createDownloadTable(database);
        // falls through: version 1 also lacks delete_mark
      case 2:
        database.execSQL("ALTER TABLE " + VideoDatabase.tableNames[0] + " add column " + "delete_mark" + " INTEGER DEFAULT 0;");
        break;
      default:
        break;
      }
    }
  }
}
