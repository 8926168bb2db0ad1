/*
 * Checks a server for a newer app version, downloads the APK with resume and MD5 checking, and
 * hands it to the system installer; it also syncs cloud favorites into the local video database.
 * checkUpdate queues an UpdateCheckTask on the "update_apk" queue, which resolves version info,
 * compares it with the installed package through isUpdateNeeded, downloads through downloadFile
 * and broadcasts the result. openUpdate opens a market link, or failing that queues an
 * ApkDownloadTask that downloads and then calls installApk. The static fields apkReady,
 * downloading, latestVersion and checkingUpdate hold update state shared by these tasks and their
 * callers.
 */
package com.sysato.tv.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.sysato.db.VideoDb.FavoriteVideo;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.service.VideoApi;
import com.sysato.service.exception.ApiException;
import com.sysato.service.types.CloudFavorites;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.helper.playback.VideoInfoLoader;
import com.sysato.tv.models.api.VersionInfo;
import com.sysato.tv.models.api.video.VideoInfo;
import com.bravovio.AppEnvironment;
import com.bravovio.task.QueuedTask;
import com.bravovio.task.TaskManager;
import com.bravovio.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ApkUpdater {
    /**
     * Set true once an update check's download returns a path; nothing here sets it back to false.
     */
    public static boolean apkReady = false;
    /**
     * True while UpdateCheckTask is in its download loop; a check that finds it set skips
     * downloading.
     */
    public static boolean downloading = false;
    /**
     * Result of the latest check, left null when all three version sources fail.
     */
    public static VersionInfo latestVersion = null;
    /**
     * Guards checkUpdate so that only one UpdateCheckTask is queued at a time; cleared in
     * onSuccess.
     */
    private static boolean checkingUpdate;

    private static class UpdateCheckTask extends QueuedTask {


        UpdateCheckTask(Context context) {
            super(context);
        }

        @Override
        public void onStart() {
            final Context context = this.context;
            // Version sources are tried in order: the fallback endpoint, the main endpoint, then
            // local version info; the first non-null result wins.
            VersionInfo version = TvApi.fetchVersionInfoFallback();
            if (version == null) {
                version = TvApi.fetchVersionInfo();
            }
            if (version == null) {
                version = TvApi.fetchLocalVersionInfo();
            }
            latestVersion = version;
            // Downloads only when the version is newer than the installed one and no download loop
            // is already active.
            if (version != null && isUpdateNeeded(context, version.versionCode, version.versionName) && !downloading) {
                // Up to three attempts; a failed transfer can leave a partial _tmp file, which the
                // next attempt resumes with a Range request.
                for (int i = 0; i < 3; i++) {
                    downloading = true;
                    if (downloadFile(context, version.downloadUrl, version.md5) != null) {
                        apkReady = true;
                        break;
                    }
                }
            }
            // Cleared whatever the outcome, and the ordered broadcast goes out even when no update
            // was found, so receivers must read latestVersion and apkReady themselves.
            downloading = false;
            Intent intent = new Intent("com.sysato.tv.intent.action.new_version");
            context.sendOrderedBroadcast(intent, null);
        }

        @Override
        protected void onSuccess() {
            checkingUpdate = false;
        }

        @Override
        protected void onFailure() {
            checkingUpdate = true;
        }
    }


    static {
        checkingUpdate = false;
    }

    /**
     * Returns the local path of the APK named after the URL, or null on any failure. An existing
     * file is reused when its MD5 matches or no MD5 is given; otherwise the data goes to a
     * "<name>_tmp" file that is resumed, checked and renamed into place.
     */
    public static String downloadFile(Context context, String url, String md5) {
        String tempPath, externalDir;
        boolean chmodRequired = false;
        // Paths below are joined by plain string concatenation, so the chosen directory must end
        // with a separator, as the internal branch ensures.
        if (AppEnvironment.externalStorageMounted) {
            externalDir = AppEnvironment.externalStorageDir;
            chmodRequired = false;
        } else {
            externalDir = context.getFilesDir().getAbsolutePath() + "/";
            // Files under the app's private files directory get chmod 644 before the path is
            // returned, so other processes can read them.
            chmodRequired = true;
        }
        File dir = new File(externalDir);
        // mkdir creates only the last directory level; if it fails, the method returns null at the
        // end.
        if (dir.exists() || dir.mkdir()) {
            int query = url.lastIndexOf("?");
            if (query <= 0) {
                query = url.length();
            }
            String filename = url.substring(url.lastIndexOf('/', query - 1) + 1, query);
            tempPath = externalDir + filename;
            File cachedFile = new File(tempPath);
            // A previous complete download is returned at once when its MD5 matches, compared
            // case-insensitively, or when no MD5 is given; a mismatching one is deleted below.
            if (cachedFile.exists() && (TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(FileUtils.md5(cachedFile)))) {
                if (chmodRequired) {
                    try {
                        Runtime.getRuntime().exec("chmod 644 " + tempPath);
                    } catch (IOException e) {

                    }
                }
                return tempPath;
            }
            if (cachedFile.exists()) {
                cachedFile.delete();
            }
            File tmpFile = new File(tempPath + "_tmp");
            HttpURLConnection urlConnection = null;
            boolean fileComplete = true;
            int status = 0;
            try {
                URL requestUrl = new URL(url);
                urlConnection = (HttpURLConnection) requestUrl.openConnection();
                urlConnection.setRequestProperty("Connection", "keep-alive");
                urlConnection.setRequestProperty("User-Agent",
                        "stagefright/1.2 (Linux;Android 4.4.2)");
                // A non-empty _tmp file from an earlier attempt makes this a resume: 1048576 bytes
                // already saved sends "bytes=1048576-".
                long tmpFileLen = tmpFile.length();
                if (tmpFileLen > 0) {
                    // resume a partial download
                    String range = "bytes=" + tmpFileLen + "-";
                    urlConnection.setRequestProperty("Range", range);
                }
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(20000);
                urlConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                status = urlConnection.getResponseCode();
                // Any 301 or 302 the connection did not follow itself, such as one switching
                // between http and https, is followed here by hand, repeating until another status
                // comes back.
                while (status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_MOVED_TEMP) {
                    url = urlConnection.getHeaderField("Location");
                    urlConnection.disconnect();
                    urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    urlConnection.addRequestProperty("Connection", "keep-alive");
                    urlConnection.addRequestProperty("User-Agent",
                            "stagefright/1.2 (Linux;Android 4.4.2)");
                    status = urlConnection.getResponseCode();
                }
            } catch (IOException e) {

            }

            // An IOException while connecting leaves status at 0, which reaches the default branch
            // and returns null.
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_PARTIAL:
                    InputStream is = null;
                    FileOutputStream fs = null;
                    try {
                        int contentLen = urlConnection.getContentLength();
                        is = urlConnection.getInputStream();
                        byte[] buffer = new byte[64 * 1024];
                        // Appends only on 206, where the server honoured the Range header; a 200
                        // carries the whole file, so the _tmp file is overwritten.
                        fs = new FileOutputStream(tmpFile, status == HttpURLConnection.HTTP_PARTIAL);
                        int timestamp = (int) (System.currentTimeMillis() / 1000);
                        while (true) {
                            // Reads until read returns -1; a zero-byte read writes nothing and
                            // loops again.
                            int count = is.read(buffer);
                            if (count > 0) {
                                if (contentLen > 0) {
                                    int now = (int) (System.currentTimeMillis() / 1000);
                                    if (now > timestamp) {
                                        timestamp = now;
                                    }
                                }
                                fs.write(buffer, 0, count);
                            }

                            if (count == -1) {
                                break;
                            }
                        }
                        fs.close();
                        is.close();
                    } catch (IOException e) {
                        // A broken transfer keeps the partial _tmp file for a later resume but
                        // makes this call return null.
                        fileComplete = false;
                        urlConnection.disconnect();
                    } finally {
                        FileUtils.closeQuietly(fs);
                        FileUtils.closeQuietly(is);
                        urlConnection.disconnect();
                    }
                    // The _tmp file becomes the final file only when the transfer completed, the
                    // MD5 matches or none is given, and the rename succeeds; break then leads to
                    // the chmod step and the returned path.
                    if (fileComplete && (TextUtils.isEmpty(md5)
                            || md5.equalsIgnoreCase(FileUtils.md5(tmpFile)))
                            && tmpFile.renameTo(cachedFile)) {
                        break;
                    }
                    return null;
                // HTTP 416 means the saved byte offset lies beyond the server's file, so the
                // partial file is discarded and control falls through to default, which returns
                // null; the next attempt starts from zero.
                case 416:
                    // requested range not satisfiable: discard the partial file
                    if ((tmpFile.exists())) {
                        tmpFile.delete();
                    }
                default:
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    return null;
            }
            if (chmodRequired) {
                try {
                    Runtime.getRuntime().exec("chmod 644 " + tempPath);
                } catch (IOException e) {

                }
            }
            return tempPath;
        }
        return null;
    }

    /**
     * Market links are opened in whichever app handles them; if none does, or the link is not a
     * market link, the APK is downloaded and installed instead. A null versionInfo or an empty URL
     * does nothing.
     */
    public static void openUpdate(Activity activity, VersionInfo versionInfo) {
        if (versionInfo != null && !TextUtils.isEmpty(versionInfo.downloadUrl)) {
            if (versionInfo.downloadUrl.startsWith("market")) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(versionInfo.downloadUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                }
            }
            scheduleApkDownload(activity, versionInfo.downloadUrl, versionInfo.md5);
        }
    }

    /**
     * Queues at most one check; calls made while checkingUpdate is true are ignored.
     */
    public static void checkUpdate(Context context) {
        if (!checkingUpdate) {
            checkingUpdate = true;
            TaskManager.submit("update_apk", new UpdateCheckTask(context));
        }
    }

    /**
     * A positive versionCode is compared with the installed versionCode alone; otherwise dotted
     * versionName parts are compared left to right after AppUtils.parseIntOrZero. Example: remote
     * "1.2.10" against local "1.2.9" stops at 10 > 9 and returns true; remote "1.2.1" against
     * local "1.2" matches both shared parts, then the longer remote name makes it true. Equal
     * names, a missing package or neither value given return false.
     */
    public static boolean isUpdateNeeded(Context context, int versionCode, String versionName) {
        boolean needUpdate = false;
        if (versionCode > 0 || (versionName != null && versionName.length() > 0)) {
            try {
                String packageName = context.getPackageName();
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                int localVersionCode = pi.versionCode;
                if (versionCode > 0) {
                    needUpdate = versionCode > localVersionCode;
                } else {
                    // 比较versionName
                    packageName = context.getPackageName();
                    pm = context.getPackageManager();
                    pi = pm.getPackageInfo(packageName, 0);
                    String localVersionName = pi.versionName;
                    String[] sVniArray = versionName.split("\\.");
                    String[] cVniArray = localVersionName.split("\\.");
                    int i = 0;
                    int sVniLength = sVniArray.length;
                    int cVniLength = cVniArray.length;
                    while (i < sVniLength && i < cVniLength) {
                        int sItemValue = AppUtils.parseIntOrZero(sVniArray[i]);
                        int cItemValue = AppUtils.parseIntOrZero(cVniArray[i]);
                        if (sItemValue != cItemValue) {
                            needUpdate = sItemValue > cItemValue;
                            break;
                        }
                        i++;
                    }
                    // i reaches the local part count only when every shared part matched, since a
                    // mismatch breaks earlier; extra remote parts then count as newer.
                    if (i >= cVniLength && sVniLength > cVniLength) {
                        needUpdate = true;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                needUpdate = false;
            }
        }
        return needUpdate;
    }

    /**
     * Removes and returns the first entry with the given videoId, or null; a null list counts as
     * empty. FavoriteSyncTask uses it to strike cloud favorites off the local list, leaving only
     * the local-only entries.
     */
    private static FavoriteVideo removeFavorite(ArrayList<FavoriteVideo> index, int videoId) {
        FavoriteVideo favorite;
        int size = index == null ? 0 : index.size();
        for (int i = 0; i < size; i++) {
            favorite = index.get(i);
            if (favorite != null && favorite.videoId == videoId) {
                index.remove(i);
                return favorite;
            }
        }
        return null;
    }

    /**
     * Makes local favorites mirror the cloud list: matching local entries get a higher episode
     * count, new cloud entries are saved, and local entries left unmatched are deleted.
     */
    private static class FavoriteSyncTask extends QueuedTask {
        public FavoriteSyncTask(Context context) {
            super(context);
        }

        @Override
        protected void onStart() {
            final Context context = this.context;
            VideoApi api = VideoApi.getInstance();
            CloudFavorites favorites = null;
            try {
                favorites = api.getFavorites();
            } catch (ApiException e) {
                // An API error, or an empty cloud list below, ends the sync without touching local
                // data or broadcasting.
                return;
            }
            if (favorites.items == null || favorites.items.length <= 0) {
                return;
            }
            ArrayList<FavoriteVideo> localFavorites = VideoDao.getFavoritesUpdatedFirst(-1);
            for (CloudFavorites.CloudFavouriteItem favourite : favorites.items) {
                // Cloud items marked deleted, and items whose video info fails to load, stay
                // unmatched, so their local copies are removed by deleteFavorites below.
                if (favourite.isDeleted == 0) {
                    VideoInfo info = VideoInfoLoader.loadVideoInfo(favourite.videoId);
                    if (info != null) {
                        FavoriteVideo favorite = removeFavorite(localFavorites, favourite.videoId);
                        if (favorite != null) {
                            // Only a rise in episode count is written; an equal or lower count
                            // leaves the local row as it is.
                            if (info.episodesCount > favorite.episodeCount) {
                                VideoDao.updateFavoriteEpisode(info.id, info.episodesCount, true);
                            }
                        } else {
                            VideoDao.saveFavorite(info.id, info.image, info.title, info.episodesCount, false);
                        }
                    }
                }
            }
            VideoDao.deleteFavorites(localFavorites);
            Intent intent = new Intent("com.sysato.tv.intent.action.update_favorite");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Submits a sync to the "other" queue and returns the already submitted task.
     */
    public static QueuedTask createFavoriteSyncTask(Context context) {
        FavoriteSyncTask task = new FavoriteSyncTask(context);
        TaskManager.submit("other", task);
        return task;
    }

    private static void scheduleApkDownload(Context context, String apkUrl, String apkMd5) {
        TaskManager.submit("update_apk", new ApkDownloadTask(context, apkUrl, apkMd5));
    }

    private static class ApkDownloadTask extends QueuedTask {
        private String md5;
        private String url;

        public ApkDownloadTask(Context context, String url, String md5) {
            super(context);
            this.url = url;
            this.md5 = md5;
        }

        @Override
        public void onStart() {
            // Installs only when downloadFile returned a path; any failure ends the task silently.
            String filePath = downloadFile(this.context, this.url, this.md5);
            if (filePath != null) {
                installApk(this.context, filePath);
            }
        }
    }

    private static boolean installApk(Context context, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            if (!filePath.startsWith("file://")) {
                filePath = "file://" + filePath;
            }
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse(filePath), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {

                return false;
            }

        }
        return false;
    }
}
