package com.sysato.tv.launcher2;

import android.content.Context;

import com.sysato.tv.OsApplication;
import com.sysato.tvboy.R;

public class PagerTitles {

    private static final Context appContext = OsApplication.appContext;

    private static String[] launcherPagers = appContext.getResources().getStringArray(R.array.launcher_pager);

    /**
     * Positions count from 1, so position 1 returns the first class name; any position beyond the
     * array length also falls back to the first class name.
     */
    public static String getPagerClassName(int position) {
        if (position > launcherPagers.length) {
            return launcherPagers[0];
        }

        return launcherPagers[position -1];
    }
}
