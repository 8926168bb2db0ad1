/*
 * Keeps an in-memory list of APK downloads, mirrors it to storage through ApkDownloadDao, and
 * drives DownloadService with start-service intents. Every command intent uses the same action and
 * carries a numeric "type" command and download_type 2; the per-entry commands also put the
 * ApkDownloadInfo under "url". load replaces the list with stored rows, and until it runs, lookups
 * by apkId see only entries added in this process. Status 1 marks an entry as running: add, start
 * and resume send nothing when it is already 1, and hasActive reports it.
 */
package com.sysato.download.manager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.sysato.db.ApkDb.ApkDownloadDao;
import com.sysato.db.ApkDb.ApkDownloadInfo;
import com.sysato.download.services.DownloadService;
import com.sysato.download.services.apk.ApkDownloadTask;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.ToastBuilder;
import com.sysato.tvboy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkDownloadManager {

    private final static String TAG = ApkDownloadManager.class.getName();

    /**
     * Public, mutable and shared by all callers; load assigns a new list instead of clearing this
     * one, so references taken earlier keep the old list.
     */
    public static ArrayList<ApkDownloadInfo> downloadList = new ArrayList<>();

    public static ApkDownloadInfo add(Context context, ApkDownloadInfo downloadInfo) {

        // The lookup is by apkId only; the other fields of downloadInfo are used only when a new
        // entry is built.
        ApkDownloadInfo download = findInList(downloadList, downloadInfo.apkId);

        if (download == null) {
            download = new ApkDownloadInfo();
            download.apkId = downloadInfo.apkId;
            download.apkTitle = downloadInfo.apkTitle;
            download.downloadUrl = downloadInfo.downloadUrl;
            download.filePath = buildPath(downloadInfo.apkId);
            download.createTime = System.currentTimeMillis();
            download.iconUrl = downloadInfo.iconUrl;
            download.packageName = downloadInfo.packageName;
            // New entries start with extension "tmp" and a relative path deviceId/apkId from
            // buildPath.
            download.extension = "tmp";

            downloadList.add(download);
            ApkDownloadDao.save(download);
        }

        // Reached both for new entries and for existing ones that are not running, so a repeated
        // add restarts a stopped entry with command 7.
        if (download.status != 1) {
            download.status = 1;

            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction("com.sysato.tvboy.download.services.IDownloadService");
            intent.putExtra("type", 7);
            intent.putExtra("download_type", 2);
            intent.putExtra("url", download);
            context.startService(intent);

            // Saved after the status change so the stored row also holds 1.
            ApkDownloadDao.update(download);
            ToastBuilder.showToast(context, context.getString(R.string.download_apk_ing, download.apkTitle), 1);
        }
        return downloadInfo;
    }

    /**
     * Same search as findInList: it scans from the end and returns the last entry whose apkId
     * equals downloadKey, or null.
     */
    public static ApkDownloadInfo findByKey(String downloadKey) {
        if (downloadList != null) {
            for (int i = downloadList.size() - 1; i >= 0; --i) {
                ApkDownloadInfo downloadInfo = downloadList.get(i);
                if (downloadInfo.apkId.equals(downloadKey)) {
                    return downloadInfo;
                }
            }
        }
        return null;
    }

    public static ArrayList<ApkDownloadInfo> getDownloads() {
        return downloadList;
    }

    public static void load(Context context) {
        downloadList = new ArrayList<ApkDownloadInfo>();
        Cursor cursor = ApkDownloadDao.queryAll();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); ++i) {
                ApkDownloadInfo downloadInfo = ApkDownloadDao.fromCursor(cursor);
                // An entry that shows progress but whose file from ApkDownloadTask.buildFileName
                // is missing is marked 4. This runs before the status-1 reset, so such an entry
                // ends as 4, not 0.
                if (hasProgress(downloadInfo)) {
                    if (!hasLocalFile(downloadInfo)) {
                        downloadInfo.status = 4;
                    }
                }
                // Nothing is running right after loading, so a stored 1 is lowered to 0; otherwise
                // start, add and resume would treat it as running and send nothing.
                if (downloadInfo.status == 1) {
                    downloadInfo.status = 0;
                }
                downloadList.add(downloadInfo);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    public static void start(Context context, String downloadKey) {
        // The cast selects the List overload of findInList; both overloads search the same way.
        ApkDownloadInfo download = findInList((List<ApkDownloadInfo>) downloadList, downloadKey);
        // Only the in-memory status changes here; unlike add, no ApkDownloadDao update follows.
        if (download != null && download.status != 1) {
            download.status = 1;
            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction("com.sysato.tvboy.download.services.IDownloadService");
            intent.putExtra("type", 6);
            intent.putExtra("download_type", 2);
            intent.putExtra("url", download);
            context.startService(intent);
        }
    }

    /**
     * Sends command 4 for the given object without a lookup or status change.
     */
    public static void stop(Context context, ApkDownloadInfo downloadInfo) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.sysato.tvboy.download.services.IDownloadService");
        intent.putExtra("type", 4);
        intent.putExtra("download_type", 2);
        intent.putExtra("url", downloadInfo);
        context.startService(intent);
    }

    /**
     * Removes the list entry and its stored row only; no intent is sent and no file is touched.
     */
    public static void remove(ApkDownloadInfo downloadInfo) {
        downloadList.remove(downloadInfo);
        ApkDownloadDao.delete(downloadInfo);
    }

    public static boolean hasActive() {
        for (int i = downloadList.size() - 1; i >= 0; --i) {
            ApkDownloadInfo down = downloadList.get(i);
            if (down.status == 1) {
                return true;
            }
        }
        return false;
    }

    public static void pause(Context context, String downloadKey) {
        ApkDownloadInfo download = findInList((List<ApkDownloadInfo>) downloadList, downloadKey);
        // Status is set to 0 even when the entry was not running, and command 3 is sent
        // regardless.
        if (download != null) {
            download.status = 0;

            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction("com.sysato.tvboy.download.services.IDownloadService");
            intent.putExtra("type", 3);
            intent.putExtra("download_type", 2);
            intent.putExtra("url", download);
            context.startService(intent);
        }
    }

    /**
     * Scanning from the end returns the most recently appended match if an apkId occurs more than
     * once.
     */
    public static ApkDownloadInfo findInList(List<ApkDownloadInfo> downloads, String downloadKey) {
        if (downloads != null) {
            for (int i = downloads.size() - 1; i >= 0; --i) {
                ApkDownloadInfo download = downloads.get(i);
                if (download.apkId.equals(downloadKey)) {
                    return download;
                }
            }
        }
        return null;
    }

    public static ApkDownloadInfo findInList(ArrayList<ApkDownloadInfo> downloads, String downloadKey) {
        if (downloads != null) {
            for (int i = downloads.size() - 1; i >= 0; --i) {
                ApkDownloadInfo download = downloads.get(i);
                if (download.apkId.equals(downloadKey)) {
                    return download;
                }
            }
        }
        return null;
    }

    private static String buildPath(String downloadKey) {
        // For key "42" and device id D this gives "D/42"; the path is relative.
        return String.format("%s/%s", AppPrefs.getDeviceId(), downloadKey);
    }

    private static boolean hasProgress(ApkDownloadInfo downloadInfo) {
        // Progress is counted in hundredths of a percent: 300 of 1200 bytes gives 0.25 × 10000 =
        // 2500, so true. Status 2 counts as progress without checking sizes.
        if (downloadInfo.status == 2) {
            return true;
        }

        int progress = 0;
        if (downloadInfo.downloadedSize > 0) {
            progress = (int) ((float) downloadInfo.downloadedSize / downloadInfo.totalSize * 10000.0f);
        }

        return progress != 0;
    }

    public static void resume(Context context, String downloadKey) {
        ApkDownloadInfo download = findByKey(downloadKey);
        if (download != null) {
            if (download.status != 1) {
                // For status 3 or 4 both sizes are zeroed, so a later hasProgress sees no progress
                // for the entry; other states keep their counts. Every path here then sends
                // command 8.
                if (download.status == 3 || download.status == 4) {
                    download.totalSize = 0;
                    download.downloadedSize = 0;
                }
                download.status = 1;

                Intent intent = new Intent(context, DownloadService.class);
                intent.setAction("com.sysato.tvboy.download.services.IDownloadService");
                intent.putExtra("type", 8);
                intent.putExtra("url", download);
                intent.putExtra("download_type", 2);
                context.startService(intent);
            }
        }
    }

    private static boolean hasLocalFile(ApkDownloadInfo downloadInfo) {
        boolean exists = false;
        // The name comes from ApkDownloadTask.buildFileName rather than from filePath directly; a
        // directory at that path does not count.
        String filePath = ApkDownloadTask.buildFileName(downloadInfo);
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            exists = true;
        }
        return exists;
    }
}
