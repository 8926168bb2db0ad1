package com.sysato.db;

/**
 * One child_history row: where a video was left off in children's mode. Same columns as the
 * play_record row of VideoDao.
 */
public class ChildHistoryInfo {
    public int videoId;
    public String imageUrl;
    public String showTitle;
    public int episodeId;
    public String siteType;
    public int lastPosition;
    public int lastPathIndex;
    public int lastPathPosition;
    public int timeStamp;
}
