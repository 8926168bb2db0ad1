package com.sysato.db.VideoDb;

/**
 * One play_record row: where a video was left off. Time stamps are seconds since the epoch.
 */
public class HistoryRecord implements java.io.Serializable {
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
