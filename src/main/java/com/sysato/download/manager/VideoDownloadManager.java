/*
 * Manages video episode downloads as an in-memory list keyed by video id and episode and persisted
 * through VideoDao. Work goes to DownloadService through start-service intents that carry a
 * numeric "type" command; per-entry commands add download_type 0 and the DownloadInfo under "url".
 * load rebuilds the list from stored rows, checks statuses against files on disk, then sends
 * command 2. getStatusText and hasProgress compute progress the same way, in hundredths of a
 * percent from the segment counters, and episode files live under a directory built by
 * buildDirPath.
 */
package com.sysato.download.manager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.download.services.DownloadService;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.video.VideoSite;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.ToastBuilder;
import com.sysato.tvboy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Status codes: 0 paused, 1 downloading, 2 finished, 3 failed, 4 invalid, 5 waiting
public class VideoDownloadManager {

    private final static String TAG = VideoDownloadManager.class.getName();

    /**
     * Replaced, not cleared, by load; getAll and getRecent hand out this list or a view of it.
     */
    private static ArrayList<DownloadInfo> downloadList = new ArrayList<DownloadInfo>();

    private static final String[] UNITS = {
            "B", "K", "M", "G"
    };

    /**
     * Scans from the end, so the most recently appended entry wins if a video and episode pair
     * occurs twice; returns null when none matches.
     */
    public static DownloadInfo findByEpisode(int videoId, int episodeIndex) {
        DownloadInfo download;
        if (downloadList != null) {
            for (int i = downloadList.size() - 1; i >= 0; --i) {
                download = downloadList.get(i);
                if (download.videoId == videoId && download.episodeId == episodeIndex) {
                    return download;
                }
            }
        }
        return null;
    }

    /**
     * A new entry is created, persisted and announced. An existing entry from a different site or
     * with a different definition has its files deleted and its progress reset. A matching entry is
     * left as is. In every case, the entry is then started with command 7 and download_type 0,
     * unless already downloading.
     */
    public static DownloadInfo add(Context context, VideoInfo video, int episodeNo, VideoSite.Site videoSite, boolean highDefinition) {
        DownloadInfo downloadInfo = findInList(downloadList, video.id, episodeNo);
        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo();
            downloadInfo.videoType = video.type;
            downloadInfo.videoId = video.id;
            downloadInfo.episodeId = episodeNo;
            downloadInfo.showTitle = buildTitle(context, video, episodeNo);
            downloadInfo.imageUrl = video.image;
            downloadInfo.siteType = videoSite.type;
            downloadInfo.siteIconUrl = videoSite.iconUrl;
            downloadInfo.highDefinition = highDefinition;
            downloadInfo.directory = buildDirPath(video.id, episodeNo);
            downloadInfo.createTime = System.currentTimeMillis();

            downloadList.add(downloadInfo);
            VideoDao.saveDownload(downloadInfo);

            ToastBuilder.showToast(context, context.getString(R.string.download_add, downloadInfo.showTitle), 1);
        } else if (!videoSite.type.equals(downloadInfo.siteType) || highDefinition != downloadInfo.highDefinition) {
            deletePath(downloadInfo.directory);
            // With segmentSize and segmentCount at -1 and the counters at 0, hasProgress and
            // getStatusText both compute 0 for this entry.
            downloadInfo.segmentCount = -1;
            downloadInfo.segmentIndex = -1;
            downloadInfo.segmentDownloaded = 0;
            downloadInfo.downloadedSize = 0;
            downloadInfo.segmentSize = -1;

            downloadInfo.siteType = videoSite.type;
            downloadInfo.siteIconUrl = videoSite.iconUrl;
            downloadInfo.highDefinition = highDefinition;
            downloadInfo.directory = buildDirPath(video.id, episodeNo);
            downloadInfo.status = 0;
            downloadInfo.createTime = System.currentTimeMillis();

            VideoDao.updateDownload(downloadInfo);

            ToastBuilder.showToast(context, context.getString(R.string.download_replace, downloadInfo.showTitle), 1);
        }

        // Also reached for a matching entry, so adding an entry that is paused, failed or finished
        // starts it again with command 7.
        if (downloadInfo.status != 1) {
            downloadInfo.status = 1;

            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction("com.sysato.tvboy.download.services.IDownloadService");
            intent.putExtra("type", 7);
            intent.putExtra("url", downloadInfo);
            intent.putExtra("download_type", 0);
            context.startService(intent);

            VideoDao.updateDownload(downloadInfo);
        }
        return downloadInfo;
    }

    /**
     * Same search as findByEpisode, used by the methods in this class.
     */
    private static DownloadInfo findInList(ArrayList<DownloadInfo> downloads, int videoId, int episodeIndex) {
        if (downloads != null) {
            for (int i = downloads.size() - 1; i >= 0; --i) {
                DownloadInfo download = downloads.get(i);
                if (download.videoId == videoId && download.episodeId == episodeIndex) {
                    return download;
                }
            }
        }
        return null;
    }

    private static String buildTitle(Context context, VideoInfo video, int currentEpisode) {

        if (video == null) {
            return null;
        }

        // With an episode list, the matching episode's title is appended to the video title, and
        // the bare title is used if none matches. Without a list, the string resource numbers the
        // episode from 1, and an out-of-range index is shown as 1. For 10 episodes, index 3 gives
        // 4 and index 12 gives 1.
        if (video.episodesCount > 0) {
            if (video.episodes != null) {
                for (VideoInfo.Episode ep : video.episodes) {
                    if (ep != null && ep.episodeId == currentEpisode) {
                        return String.format("%s %s", video.title, ep.title);
                    }
                }
                return video.title;
            } else {
                int eno = currentEpisode < 0 || currentEpisode >= video.episodesCount ? 0 : currentEpisode;
                return context.getString(R.string.video_title_episode, video.title, eno + 1);
            }
        } else {
            return video.title;
        }
    }

    public static List<DownloadInfo> getRecent(int limit) {
        // subList returns a view backed by downloadList, not a copy; adding or removing entries
        // afterwards makes the view throw ConcurrentModificationException when used.
        if (downloadList.size() > limit) {
            return downloadList.subList(0, limit);
        }
        return downloadList;
    }

    public static void load(Context context) {
        downloadList = new ArrayList<DownloadInfo>();

        Cursor cursor = VideoDao.queryDownloads();
        if (cursor != null) {
            // Rows are read from last to first, so the list holds them in the reverse of the
            // query's order and getRecent takes its entries from the end of the query.
            cursor.moveToLast();
            for (int i = 0; i < cursor.getCount(); ++i) {
                DownloadInfo downloadInfo = VideoDao.readDownloadInfo(cursor);
                // An entry with progress whose directory fails isFileComplete is marked 4 before
                // the status-1 reset, so it stays 4.
                if (hasProgress(downloadInfo)) {
                    if (!isFileComplete(downloadInfo)) {
                        downloadInfo.status = 4;
                    }
                }
                // Nothing is running right after load; a stored 1 would make start and add skip
                // the entry and hasActive report true.
                if (downloadInfo.status == 1) {
                    downloadInfo.status = 0;
                }

                downloadList.add(downloadInfo);
                cursor.moveToPrevious();
            }
            cursor.close();
        }

        // Sent after the list is rebuilt, even when the cursor is null.
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.sysato.tvboy.download.services.IDownloadService");
        intent.putExtra("type", 2);
        context.startService(intent);
    }

    public static void start(Context context, int videoId, int episodeNo) {
        DownloadInfo download = findInList(downloadList, videoId, episodeNo);

        // Status changes only in memory here; no VideoDao update follows.
        if (download != null && download.status != 1) {
            download.status = 1;

            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction("com.sysato.tvboy.download.services.IDownloadService");
            intent.putExtra("type", 6);
            intent.putExtra("download_type", 0);
            intent.putExtra("url", download);
            context.startService(intent);
        }
    }

    /**
     * Sends command 4 for the given object without a lookup or status change.
     */
    public static void stop(Context context, DownloadInfo downloadInfo) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.sysato.tvboy.download.services.IDownloadService");
        intent.putExtra("type", 4);
        intent.putExtra("url", downloadInfo);
        intent.putExtra("download_type", 0);
        context.startService(intent);
    }

    /**
     * Removes the list entry and its stored row only; no intent is sent and the episode directory
     * stays.
     */
    public static void remove(DownloadInfo downloadInfo) {
        downloadList.remove(downloadInfo);
        VideoDao.deleteDownload(downloadInfo);
    }

    /**
     * Uses deleteTree, which reports nothing; a null path does nothing.
     */
    public static void clearPath(String path) {
        if (path != null) {
            deleteTree(new File(path));
        }
    }

    public static boolean hasAny() {
        // Asks storage rather than downloadList, so it counts stored rows even before load.
        Cursor cursor = VideoDao.queryDownloads();
        boolean hasAny = cursor.getCount() > 0;
        cursor.close();
        return hasAny;
    }

    /**
     * Returns false when the path does not exist; otherwise it is true only if every child and the
     * path itself were deleted, and &= keeps deleting after a failure.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean d = true;
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    d &= deleteRecursive(child);
                }
                d &= fileOrDirectory.delete();
            }
            if (fileOrDirectory.isFile()) {
                d &= fileOrDirectory.delete();
            }
        } else {
            return false;
        }
        return d;
    }

    private static String buildDirPath(int videoId, int episodeNo) {
        if (episodeNo < 0) {
            // For video 7 this gives deviceId/7/, and for episode 2 of it deviceId/7-2/.
            return String.format("%s/%d/", AppPrefs.getDeviceId(), videoId);
        }
        return String.format("%s/%d-%d/", AppPrefs.getDeviceId(), videoId, episodeNo);
    }

    public static String getStatusText(Context context, DownloadInfo download) {
        String statusText;

        // Failed and invalid entries show only their label, with no percentage.
        if (download.status == 4 || download.status == 3) {
            statusText = statusLabel(context, download);
        } else {
            int progress = 0;
            if (download.status == 2) {
                progress = 10000;
            } else {
                if (download.segmentSize > 0) {
                    // Example: segmentDownloaded 50 of segmentSize 200 gives 2500; with
                    // segmentCount 4 and segmentIndex 1 this becomes (2500 + 2 × 10000) / 4 =
                    // 5625, shown as the label followed by 56%.
                    progress = (int) ((float) download.segmentDownloaded / download.segmentSize * 10000.0f);
                }
                if (download.segmentCount > 1) {
                    progress = (progress + (download.segmentIndex + 1) * 10000) / download.segmentCount;
                }
            }

            // Clamped to 0..10000; a value that reaches 10000 shows the finished text instead of a
            // percentage.
            if (progress < 0) {
                progress = 0;
            }
            if (progress > 10000) {
                progress = 10000;
            }

            if (progress == 10000) {
                statusText = context.getResources().getString(R.string.download_finished);
            } else {
                statusText = statusLabel(context, download) + progress / 100 + "%";
            }
        }

        return statusText;
    }

    public static ArrayList<DownloadInfo> getAll() {
        return downloadList;
    }

    public static void resumeAll(Context context) {

        if (downloadList != null) {
            DownloadInfo download;
            for (int i = downloadList.size() - 1; i >= 0; --i) {
                download = downloadList.get(i);
                if (download.status != 2) {
                    download.status = 0;
                    VideoDao.updateDownload(download);
                }
            }

            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction("com.sysato.tvboy.download.services.IDownloadService");
            intent.putExtra("type", 9);
            context.startService(intent);
        }
    }

    public static void pause(Context context, int videoId, int episodeNo) {
        DownloadInfo download = findInList(downloadList, videoId, episodeNo);
        if (download != null) {
            // Status is set to 0 even if the entry was not running, and command 3 is sent anyway;
            // nothing is saved.
            download.status = 0;

            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction("com.sysato.tvboy.download.services.IDownloadService");
            intent.putExtra("type", 3);
            intent.putExtra("url", download);
            intent.putExtra("download_type", 0);
            context.startService(intent);
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory; the results
     * are ignored.
     */
    private static void deleteTree(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteTree(child);
                }
            }
            fileOrDirectory.delete();
        }
    }

    private static void deletePath(String path) {
        if (path != null) {
            deleteRecursive(new File(path));
        }
    }

    private static boolean isFileComplete(DownloadInfo downloadInfo) {
        // Fails for a missing path, a plain file, or a directory that is empty or cannot be
        // listed, in which case listFiles returns null.
        File file = new File(downloadInfo.directory);
        if (!file.exists()) {
            return false;
        }

        if (file.isFile()) {
            return false;
        }

        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return false;
        }

        String extension = downloadInfo.format;
        // With no stored format, mp4 is the expected type unless a .flv file turns up in the loop
        // below.
        if (TextUtils.isEmpty(extension)) {
            extension = "mp4";
        }

        for (File child : files) {
            String path = child.getName();
            // The text after the last dot; a name with no dot is used whole.
            String type = path.substring(path.lastIndexOf(".") + 1);
            // The first .flv file found while format is empty sets format to flv and saves it;
            // later files then see a non-empty format, so this happens at most once per call.
            if (TextUtils.isEmpty(downloadInfo.format)) {
                if (type.equals("flv")) {
                    downloadInfo.format = type;
                    VideoDao.updateDownload(downloadInfo);
                    extension = "flv";
                }
            }
            // A zero-length file of the expected type, or a .tmp file, fails the check only when
            // the entry is already finished (status 2); for other statuses such files are
            // accepted.
            if (type.equalsIgnoreCase(extension)) {
                if (child.length() == 0) {
                    if (downloadInfo.status == 2) {
                        return false;
                    }
                }
            } else if (type.equalsIgnoreCase("tmp")) {
                // 文件未下载完整
                if (downloadInfo.status == 2) {
                    return false;
                }
            }
        }

        return true;
    }

    private static String statusLabel(Context context, DownloadInfo downloadInfo) {
        String statusLabel = "";
        // Unknown codes give an empty label, so getStatusText then shows the bare percentage.
        switch (downloadInfo.status) {
            case 2:
                statusLabel = context.getString(R.string.download_finished);
                break;
            case 1:
                statusLabel = context.getString(R.string.download_start);
                break;
            case 3:
                statusLabel = context.getString(R.string.download_failed);
                break;
            case 0:
                statusLabel = context.getString(R.string.download_pause);
                break;
            case 4:
                statusLabel = context.getString(R.string.download_invalid);
                break;
            case 5:
                statusLabel = context.getString(R.string.download_waiting);
                break;
            default:
                break;
        }
        return statusLabel;
    }

    /**
     * Sends command 5 with no entry attached.
     */
    public static void refresh(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.sysato.tvboy.download.services.IDownloadService");
        intent.putExtra("type", 5);
        context.startService(intent);
    }

    public static boolean hasActive() {
        DownloadInfo down;
        for (int i = downloadList.size() - 1; i >= 0; --i) {
            down = downloadList.get(i);
            if (down.status == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same formula as getStatusText without clamping: true for status 2 or any non-zero
     * value. For example, segmentCount 3 with segmentIndex 0 gives at least 10000 / 3 = 3333, so
     * true.
     */
    private static boolean hasProgress(DownloadInfo downloadInfo) {

        if (downloadInfo.status == 2) {
            return true;
        }

        int progress = 0;
        if (downloadInfo.segmentSize > 0) {
            progress = (int) ((float) downloadInfo.segmentDownloaded / downloadInfo.segmentSize * 10000.0f);
        }
        if (downloadInfo.segmentCount > 1) {
            progress = (progress + (downloadInfo.segmentIndex + 1) * 10000) / downloadInfo.segmentCount;
        }
        if (progress == 0) {
            return false;
        }

        return true;
    }
}
