package com.sysato.db.RecentUseAppDb;

/**
 * One recent_use_app row: an app the user opened, and when (milliseconds since the epoch).
 */
public class RecentUseAppInfo {
    public String appName;
    public String packageName;
    public long lastUseTime;
}
