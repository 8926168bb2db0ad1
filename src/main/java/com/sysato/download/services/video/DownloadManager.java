/*
 * Runs video downloads as VideoDownloadTask objects on a fixed pool of five threads, keeping one
 * task per DownloadInfo in a map so later calls can pause, resume, stop or delete it. start and
 * startPending re-read each record through VideoDownloadManager before submitting, pause and
 * resume write status 0 or 1 back through VideoDao, and delete takes the task down, clears the
 * record's directory, removes the record and broadcasts a finish-clean intent. Every public method
 * but clearAll is synchronized on the instance, and clearAll hands its work to the synchronized
 * removeTasks.
 */
package com.sysato.download.services.video;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.download.manager.VideoDownloadManager;
import com.sysato.tv.util.DownloadPaths;
import com.sysato.tvboy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {
    private final int corePoolSize = 5;
    private final int maximumPoolSize = 5;

    /**
     * Static but re-created by each constructor, so a new DownloadManager drops the entries of any
     * earlier one; lookups depend on how DownloadInfo compares as a key.
     */
    private static ConcurrentHashMap<DownloadInfo, VideoDownloadTask> tasks;

    private org.greenrobot.eventbus.EventBus eventBus;

    private ThreadPoolExecutor executor;
    /**
     * Unbounded, so the pool never grows past five threads and extra tasks wait here; delete takes
     * a not-yet-started task out of this queue.
     */
    private LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();

    private Context context;

    public DownloadManager(Context context, org.greenrobot.eventbus.EventBus eventBus) {
        super();
        this.context = context;
        tasks = new ConcurrentHashMap<DownloadInfo, VideoDownloadTask>();
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 0,
                TimeUnit.MILLISECONDS, taskQueue);
        this.eventBus = eventBus;
    }

    /**
     * Drains the list from the front, so the caller's list ends empty.
     */
    private synchronized void removeTasks(List<DownloadInfo> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        do {
            DownloadInfo tobeRemoved = items.remove(0);
            removeTask(tobeRemoved);
        } while (items.size() > 0);
    }

    /**
     * A running task is stopped with false, unlike delete, and its files and record are left in
     * place.
     */
    private synchronized void removeTask(DownloadInfo tobeRemoved) {
        VideoDownloadTask task = tasks.remove(tobeRemoved);
        if (task != null && !task.isFinished()) {
            task.stop(false);
        } else {
            tasks.remove(tobeRemoved);
        }
    }

    /**
     * Only videoId and episodeId are copied into fresh objects, because delete with findDb true
     * looks each record up again by those two fields.
     */
    public synchronized void deleteAll() {
        List<DownloadInfo> downloadInfos = VideoDownloadManager.getAll();
        if (downloadInfos != null && downloadInfos.size() > 0) {
            int total = downloadInfos.size();
            List<DownloadInfo> toBeDeletes = new ArrayList<DownloadInfo>(total);
            for (int i = 0; i < total; i++) {
                DownloadInfo delteInfo = new DownloadInfo();
                delteInfo.videoId = downloadInfos.get(i).videoId;
                delteInfo.episodeId = downloadInfos.get(i).episodeId;
                toBeDeletes.add(delteInfo);
            }
            for (int i = 0; i < total; i++) {
                delete(toBeDeletes.get(i), true);
            }
        }
    }

    public synchronized void start(DownloadInfo downloadInfo) {

        if (!DownloadPaths.checkDownloadPath()) {
            Toast.makeText(context, R.string.no_sdcard_found, Toast.LENGTH_SHORT).show();
            return;
        }
        if (downloadInfo != null) {
            // The stored record, not the caller's object, becomes the map key and the task's data.
            DownloadInfo info = VideoDownloadManager.findByEpisode(downloadInfo.videoId, downloadInfo.episodeId);
            if (info != null) {

                VideoDownloadTask task = tasks.get(info);

                if (task == null) {
                    task = new VideoDownloadTask(context, info, eventBus);
                    tasks.put(info, task);
                    executor.execute(task);
                } else if (task.isFinished()) {
                    tasks.remove(info);
                } else {
                    // An unfinished task, for example one stopped by pause, is submitted again as
                    // the same object.
                    executor.execute(task);
                }
            }
        }
    }

    /**
     * With findDb true, info is swapped for the stored record of the same videoId and episodeId.
     * The branches differ only in how the task goes away: a task still in the queue is just
     * removed from it, a started unfinished task is stopped with true, and without a task there is
     * nothing to stop.
     */
    public synchronized void delete(DownloadInfo info, boolean findDb) {
        if (findDb) {
            info = VideoDownloadManager.findByEpisode(info.videoId,
                    info.episodeId);
        }
        VideoDownloadTask task = tasks.remove(info);
        if (taskQueue != null && task != null && taskQueue.remove(task)) {
            VideoDownloadManager.clearPath(info.directory);
            VideoDownloadManager.remove(info);
            context.sendBroadcast(new Intent("com.sysato.tv.intent.action.finish_clean_download_video"));
        } else if (task != null) {
            if (!task.isFinished()) {
                task.stop(true);
            }
            VideoDownloadManager.clearPath(info.directory);
            VideoDownloadManager.remove(info);
            context.sendBroadcast(new Intent("com.sysato.tv.intent.action.finish_clean_download_video"));
        } else {
            VideoDownloadManager.clearPath(info.directory);
            VideoDownloadManager.remove(info);
            context.sendBroadcast(new Intent("com.sysato.tv.intent.action.finish_clean_download_video"));
        }

    }

    public synchronized void startPending() {
        List<DownloadInfo> downloadInfos = VideoDownloadManager.getAll();
        if (downloadInfos != null && downloadInfos.size() > 0) {
            for (DownloadInfo downloadInfo : downloadInfos) {
                // Status 0 is the value pause writes, so paused records are restarted here; start
                // repeats the path check for each one.
                if (downloadInfo.status == 0) {
                    start(downloadInfo);
                }
            }
        }
    }

    public synchronized void resume(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {

            // Without a task in the map nothing happens and the stored status is left as it was.
            VideoDownloadTask task = tasks.get(downloadInfo);
            if (task != null) {
                task.resumeTask();
                executor.execute(task);
                downloadInfo.status = 1;
                VideoDao.updateDownload(downloadInfo);
            }
        }
    }

    public void clearAll() {
        List<DownloadInfo> downloadInfos = VideoDownloadManager.getAll();
        if (downloadInfos != null && downloadInfos.size() != 0) {
            // The copy is needed because removeTasks empties whatever list it is given.
            removeTasks(new ArrayList<DownloadInfo>(downloadInfos));
        }
    }

    public synchronized void pause(DownloadInfo downloadInfo) {
        VideoDownloadTask task = tasks.get(downloadInfo);
        // The task stays in the map so resume can reuse it; status 0 also makes startPending pick
        // the record up again.
        if (task != null) {
            task.stop(false);
            downloadInfo.status = 0;
            VideoDao.updateDownload(downloadInfo);
        }
    }
}
