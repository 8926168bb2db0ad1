/*
 * Caches a file system's used, available and total byte counts in static fields that updateStats
 * overwrites on each call. When external storage is mounted, it first reads the path returned by
 * AppPrefs.getDeviceId(). If that throws, it falls back to the external storage directory, and
 * then to zeros. When storage is not mounted, all three counts are zero. getAvailableSize
 * refreshes the counts before reading them, so it always returns freshly computed values.
 */
package com.sysato.download.manager;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.sysato.tv.settings.AppPrefs;

public class StorageStats {
    private static long usedSize;
    private static long availableSize;
    private static long totalSize;

    public static void updateStats(Context context) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                String path = AppPrefs.getDeviceId();
                StatFs stat = new StatFs(path);
                // Bytes are block size times block count, cast to long before multiplying so that
                // 4096 × 1,000,000 blocks gives 4,096,000,000 instead of overflowing int. Used is
                // the total minus the available bytes.
                availableSize = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
                totalSize = stat.getBlockSize() * ((long) stat.getBlockCount());
                usedSize = totalSize - availableSize;
            } catch (Exception e) {
                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    StatFs stat = new StatFs(path);
                    availableSize = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
                    totalSize = stat.getBlockSize() * ((long) stat.getBlockCount());
                    usedSize = totalSize - availableSize;
                } catch (Exception ed) {
                    usedSize = 0;
                    totalSize = 0;
                    availableSize = 0;
                }
            }
        } else {
            usedSize = 0;
            totalSize = 0;
            availableSize = 0;
        }
    }

    public static long getAvailableSize(Context context) {
        updateStats(context);
        return availableSize;
    }

}
