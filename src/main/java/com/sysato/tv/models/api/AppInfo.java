package com.sysato.tv.models.api;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/**
 * An installed (or recently used) app as the app manager lists it.
 */
public class AppInfo {
    public String packageName;
    public String label;
    public Drawable icon;
    public Intent intent;
    public int versionCode;
    public String versionName;
    /** the list it was loaded for (0 all apps, 1 games) */
    public int type;
    public boolean systemApp;
    /** cache + code + data size in bytes, filled in later by CacheSizeObserver */
    public long size;
    public boolean requiresVip;
    /** the installed package; null when the app is no longer installed */
    public ApplicationInfo apkInfo;
}
