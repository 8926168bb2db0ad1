/*
 * Exposes favorites and play records to other components through content URIs for reading only;
 * delete, insert, update and getType all throw UnsupportedOperationException. query turns the URI
 * into a table index and, for single-row URIs, adds an _id condition before handing everything to
 * VideoDatabase.queryTable.
 */
package com.sysato.db.VideoDb;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class VideoProvider
  extends ContentProvider
{
  private static final UriMatcher uriMatcher;
  
  static
  {
    // Codes: 0 all favorites, 1 one favorite by id, 2 all play records, 3 one play record by id; a
    // URI that matches none gets -1, which query answers with null.
    uriMatcher = new UriMatcher(-1);
    uriMatcher.addURI("com.sysato.db.video_provides",VideoDatabase.tableNames[0],0);
    uriMatcher.addURI("com.sysato.db.video_provides",VideoDatabase.tableNames[0] + "/#",1);
    uriMatcher.addURI("com.sysato.db.video_provides",VideoDatabase.tableNames[1],2);
    uriMatcher.addURI("com.sysato.db.video_provides",VideoDatabase.tableNames[1] + "/#",3);
  }
  
  @Override
  public int delete(Uri uri,String selection,String[] selectionArgs)
  {
    throw new UnsupportedOperationException("delete");
  }
  
  @Override
  public String getType(Uri uri)
  {
    throw new UnsupportedOperationException("getType");
  }
  
  @Override
  public Uri insert(Uri uri,ContentValues values)
  {
    throw new UnsupportedOperationException("insert");
  }
  
  @Override
  public boolean onCreate()
  {
    // Sets up the shared database helper when the provider is created.
    VideoDatabase.initialize(getContext());
    return false;
  }
  
  @Override
  public Cursor query(Uri uri,String[] projection,String selection,String[] selectionArgs,String sortOrder)
  {
    // The table starts at 1, so code 2 queries play_record with the caller's arguments unchanged.
    int table = 1;
    int match = uriMatcher.match(uri);
    int playRecordRow = -1;
    switch(match)
    {
    case 0:
      table = 0;
      break;
    // Code 3 sets playRecordRow and falls into case 1, so the table stays 1; code 1 leaves
    // playRecordRow negative and switches to table 0.
    case 3:
      playRecordRow = 1;
    case 1:
    {
      // a single row of favorite_video (1) or play_record (3), selected by _id
      if (playRecordRow < 0)
      {
        table = 0;
      }
      long id = ContentUris.parseId(uri);
      if (id >= 0L)
      {
        if (selection == null)
        {
          selection = "";
        }
        // A caller's selection is kept and joined with the id: favorite_video/12 with selection
        // show_title='x' becomes show_title='x' and _id = 12.
        StringBuffer buffer = new StringBuffer(selection);
        if (buffer.length() > 0)
        {
          buffer.append(" and ");
        }
        buffer.append("_id").append(" = ").append(id);
        selection = buffer.toString();
      }
      break;
    }
    case 2:
      break;
    default:
      return null;
    }
    return VideoDatabase.queryTable(table,projection,selection,selectionArgs,sortOrder);
  }
  
  @Override
  public int update(Uri uri,ContentValues values,String selection,String[] selectionArgs)
  {
    throw new UnsupportedOperationException("update");
  }
}
