/*
 * Runs APK downloads from one dispatcher thread over three collections: a pending TaskQueue,
 * activeTasks for executing tasks and waitingTasks for tasks parked by requeueTask. addTask wraps
 * the stored record in an ApkDownloadTask whose callback routes start, stop, finish, error and
 * removal events back into this manager. startTask queues the task and starts the thread if it is
 * not alive. The run loop takes pending tasks, with at most 5 active at a time, and hands them to
 * TaskExecutor. Status changes are written through ApkDownloadDao and announced by broadcasts. The
 * synchronized methods and TaskQueue share the manager's lock.
 */
package com.sysato.download.services.apk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.sysato.db.ApkDb.ApkDownloadDao;
import com.sysato.db.ApkDb.ApkDownloadInfo;
import com.sysato.download.manager.VideoDownloadManager;
import com.sysato.download.services.DownloadCallback;
import com.sysato.tv.util.DownloadPaths;
import com.sysato.tvboy.R;
import com.bravovio.task.TaskExecutor;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ApkDownloadManager extends Thread {

    public static final String tag = ApkDownloadManager.class.getCanonicalName();
    private Context context;
    private TaskQueue taskQueue;
    /**
     * Tasks taken from taskQueue and handed to TaskExecutor; the size of this list caps
     * concurrency at 5 in TaskQueue.take.
     */
    private List<ApkDownloadTask> activeTasks;
    /**
     * Tasks parked by requeueTask; they don't run until cancelWaiting or removeWaitingTask moves
     * them back to taskQueue.
     */
    private List<ApkDownloadTask> waitingTasks;
    /**
     * Set by startManager; the run loop continues while it is true.
     */
    private Boolean running = false;

    public ApkDownloadManager(Context context) {
        this.context = context;
        this.taskQueue = new TaskQueue();
        this.activeTasks = new ArrayList<>();
        this.waitingTasks = new ArrayList<>();
    }

    /**
     * Broadcasts the channel-update action with no extras.
     */
    private void sendChannelUpdate(ApkDownloadInfo info, boolean downloadSuccess) {
        Intent intent = new Intent("com.sysato.tv.intent.action.update_channel");
        context.sendBroadcast(intent);
    }

    /**
     * When removeFromQueue is true, the record's sizes are zeroed and it is re-added as a new
     * task. Otherwise, the clean-finished broadcast is sent.
     */
    private synchronized void cleanDownload(ApkDownloadInfo info, boolean removeFromQueue) {
        if (removeFromQueue) {
            info.downloadedSize = 0;
            info.totalSize = 0;
            addTask(info, false);
        } else {
            context.sendBroadcast(new Intent("com.sysato.tv.intent.action.finish_clean_download_video"));
        }
    }

    private void refreshTask(ApkDownloadInfo info) {
        sendChannelUpdate(info, false);
    }

    /**
     * Each task event maps to a manager method. Error goes to onTaskFailed plus a download_error
     * broadcast, removal to removeAndFinish, stop to markStopped, finish to onTaskSucceeded and
     * start to markDownloading. Progress is ignored.
     */
    private ApkDownloadTask createTask(ApkDownloadInfo info) throws MalformedURLException {
        DownloadCallback downloadCallback = new DownloadCallback() {
            @Override
            public void onProgress(AsyncTask task) {
            }

            @Override
            public void onError(AsyncTask task, Throwable error, boolean keepRecord) {
                ApkDownloadManager.this.onTaskFailed((ApkDownloadTask) task);
                Intent intent = new Intent("com.sysato.tv.intent.action.download_error");
                // The error broadcast is sent even when error is null, just without the message
                // and name extras.
                if (error != null) {
                    String errMsg = error.getMessage();
                    Log.e(tag, "Download Error: " + errMsg);
                    intent.putExtra("download_error_msg", errMsg);
                    intent.putExtra("download_name", info.apkTitle);
                }
                ApkDownloadManager.this.context.sendBroadcast(intent);
            }

            @Override
            public void onRemoved(AsyncTask task, boolean removeFromQueue, boolean keepRecord) {
                ApkDownloadManager.this.removeAndFinish((ApkDownloadTask) task, removeFromQueue, keepRecord);
            }

            @Override
            public void onStopped(AsyncTask task) {
                ApkDownloadManager.this.markStopped((ApkDownloadTask) task);
            }

            @Override
            public void onFinished(AsyncTask task) {
                ApkDownloadManager.this.onTaskSucceeded((ApkDownloadTask) task);
            }

            @Override
            public void onStarted(AsyncTask task) {
                ApkDownloadManager.this.markDownloading((ApkDownloadTask) task);
            }
        };
        return new ApkDownloadTask(context, info, downloadCallback);
    }

    /**
     * The isAlive check keeps start() from being called on a running thread, which Thread rejects.
     */
    private void startTask(ApkDownloadTask task) {
        refreshTask(task.getDownloadInfo());
        taskQueue.add(task);
        if (!isAlive()) {
            startManager();
        }
    }

    public void startManager() {
        this.running = true;
        start();
    }

    /**
     * The request is refused with a toast when the download path check fails or 100 tasks are
     * already tracked across the queue, active and waiting lists. The task wraps the stored record
     * for info.apkId, because lookups elsewhere compare by identity.
     */
    public void addTask(ApkDownloadInfo info, boolean replaceExisting) {
        if (!DownloadPaths.checkDownloadPath()) {
            Toast.makeText(this.context, R.string.no_sdcard_found, Toast.LENGTH_SHORT).show();
        } else if (getTotalCount() >= 100) {
            Toast.makeText(this.context, R.string.max_download_list, Toast.LENGTH_SHORT).show();
        } else {
            ApkDownloadInfo storedInfo = com.sysato.download.manager.ApkDownloadManager.findByKey(info.apkId);
            try {
                ApkDownloadTask task = createTask(storedInfo);
                if (replaceExisting) {
                    task.requestRestart();
                }
                startTask(task);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An active match is cancelled through task.cancel and the method returns at once, leaving any
     * pending or waiting copies alone. Otherwise every pending and waiting match is removed and
     * finished with completeDownload, passing checkPaused as clearFiles and global as keepStarted.
     * The lists are walked backwards so a removal doesn't shift entries not yet visited. With no
     * match anywhere, info itself is still finished, so its path and record are cleaned.
     */
    public synchronized void stopMatchingTasks(ApkDownloadInfo info, boolean checkPaused, boolean global) {
        ApkDownloadTask task;
        boolean found = false;
        ApkDownloadInfo taskInfo;
        int index;
        if (info != null) {
            for (index = 0; index < this.activeTasks.size(); index++) {
                task = (ApkDownloadTask) this.activeTasks.get(index);
                if (task != null) {
                    taskInfo = task.getDownloadInfo();
                    if (taskInfo != null && taskInfo.apkId.equals(info.apkId)) {
                        task.cancel(checkPaused, global);
                        return;
                    }
                }
            }

            for (index = this.taskQueue.size() - 1; index >= 0; index--) {
                task = this.taskQueue.get(index);
                if (task != null) {
                    taskInfo = task.getDownloadInfo();
                    if (taskInfo != null && taskInfo.apkId.equals(info.apkId)) {
                        this.taskQueue.remove(task);
                        completeDownload(task.getDownloadInfo(), checkPaused, global);
                        found = true;
                    }
                }
            }

            for (index = this.waitingTasks.size() - 1; index >= 0; index--) {
                task = (ApkDownloadTask) this.waitingTasks.get(index);
                if (task != null) {
                    taskInfo = task.getDownloadInfo();
                    if (taskInfo != null && taskInfo.apkId.equals(info.apkId)) {
                        this.waitingTasks.remove(task);
                        completeDownload(task.getDownloadInfo(), checkPaused, global);
                        found = true;
                    }
                }
            }

            if (!found) {
                completeDownload(info, checkPaused, global);
            }
        }
    }

    /**
     * Parks an active task. After its onCancelled, it leaves activeTasks, its record is saved
     * unchanged, and a fresh task wrapping the same record goes into waitingTasks. The old task
     * object is dropped.
     */
    public synchronized void requeueTask(ApkDownloadTask task) {
        if (task != null) {
            task.onCancelled();
            ApkDownloadInfo info = task.getDownloadInfo();
            if (info != null) {
                try {
                    this.activeTasks.remove(task);
                    ApkDownloadDao.update(info);
                    ApkDownloadTask newTask = createTask(info);
                    this.waitingTasks.add(newTask);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * removeFromQueue and keepRecord become completeDownload's clearFiles and keepStarted.
     */
    public synchronized void removeAndFinish(ApkDownloadTask task, boolean removeFromQueue, boolean keepRecord) {
        if (this.activeTasks.contains(task)) {
            this.activeTasks.remove(task);
        }
        completeDownload(task.getDownloadInfo(), removeFromQueue, keepRecord);
    }

    /**
     * Check if an apk download task is already queued
     *
     * @param apkInfo target APK
     * @return true if apk is queued
     */
    public boolean isTaskQueued(final ApkDownloadInfo apkInfo) {
        // Matching is by identity against the stored record for apkInfo.apkId. waitingTasks isn't
        // searched, so a paused task reports as not queued.
        ApkDownloadTask downloadTask = null;
        for (int i = 0; i < this.activeTasks.size(); i++) {
            downloadTask = this.activeTasks.get(i);
            ApkDownloadInfo info = com.sysato.download.manager.ApkDownloadManager.findByKey(apkInfo.apkId);
            if (downloadTask.getDownloadInfo() == info) return true;
        }
        for (int j = 0; j < this.taskQueue.size(); j++) {
            ApkDownloadInfo info = com.sysato.download.manager.ApkDownloadManager.findByKey(apkInfo.apkId);
            ApkDownloadTask queuedTask = this.taskQueue.get(j);
            if (queuedTask != null && queuedTask.getDownloadInfo() == info) return true;
        }
        return false;
    }

    public int getQueuedCount() {
        return this.taskQueue.size();
    }

    public synchronized void cancelActive(ApkDownloadInfo search) {
        // Matching is by identity, so search must be the instance returned by
        // com.sysato.download.manager.ApkDownloadManager.findByKey.
        for (int i = 0; i < this.activeTasks.size(); i++) {
            ApkDownloadTask task = (ApkDownloadTask) this.activeTasks.get(i);
            if (task != null && task.getDownloadInfo() == search) {
                // A match is moved to waitingTasks, not ended, so it can be resumed later.
                requeueTask(task);
            }
        }
    }

    /**
     * Example: clearFiles false and keepStarted false clear the path, remove the stored record and
     * broadcast the clean-finished action. keepStarted true instead keeps the record, zeroes its
     * sizes and re-adds it, so the download starts over. With clearFiles true, cleanDownload runs
     * only when VideoDownloadManager.hasActive() returns false.
     */
    public synchronized void completeDownload(ApkDownloadInfo info, boolean clearFiles, boolean keepStarted) {
        VideoDownloadManager.clearPath(ApkDownloadTask.buildFileName(info));
        if (!keepStarted) {
            com.sysato.download.manager.ApkDownloadManager.remove(info);
        }
        if (clearFiles) {
            boolean hasMoreDownload = VideoDownloadManager.hasActive();
            if (!hasMoreDownload) {
                cleanDownload(info, keepStarted);
            }
        } else {
            cleanDownload(info, keepStarted);
        }
    }

    /**
     * This moves a task from waiting back to pending, setting status 0 (paused) as markStopped does.
     */
    public synchronized void removeWaitingTask(ApkDownloadTask task) {
        ApkDownloadInfo apkInfo = task.getDownloadInfo();
        if (apkInfo != null) {
            apkInfo.status = 0;
            ApkDownloadDao.update(apkInfo);
        }
        this.waitingTasks.remove(task);
        this.taskQueue.add(task);
    }

    /**
     * Sums pending, active and waiting tasks; addTask refuses new work once this reaches 100.
     */
    public int getTotalCount() {
        return getQueuedCount() + getActiveCount() + getWaitingCount();
    }

    /**
     * Resumes a parked task by moving each waiting match back to pending. With no match, search is
     * added as a new task, which addTask looks up again by apkId.
     */
    public synchronized void cancelWaiting(ApkDownloadInfo search) {
        boolean added = false;
        for (int i = 0; i < this.waitingTasks.size(); i++) {
            ApkDownloadTask task = (ApkDownloadTask) this.waitingTasks.get(i);
            if (task != null && task.getDownloadInfo() == search) {
                removeWaitingTask(task);
                added = true;
            }
        }
        if (!added) {
            addTask(search, false);
        }
    }

    /**
     * Stores status 0 when a task reports that it stopped.
     */
    public synchronized void markStopped(ApkDownloadTask task) {
        ApkDownloadInfo download = task.getDownloadInfo();
        if (download != null) {
            download.status = 0;
            ApkDownloadDao.update(download);
        }
    }

    public int getActiveCount() {
        return this.activeTasks.size();
    }

    /**
     * Removing the task frees one of the 5 slots that TaskQueue.take waits for.
     */
    public synchronized void onTaskSucceeded(ApkDownloadTask task) {
        if (this.activeTasks.contains(task)) {
            this.activeTasks.remove(task);
        }
        ApkDownloadInfo downloadInfo = task.getDownloadInfo();
        if (downloadInfo != null) {
            // On success, status becomes 2 and the finish broadcast is sent. On failure, status becomes 3
            // and nothing is broadcast.
            downloadInfo.status = 2;
            ApkDownloadDao.update(downloadInfo);
            this.context.sendBroadcast(new Intent("com.sysato.tv.intent.action.download_finish"));
        }
    }

    public int getWaitingCount() {
        return this.waitingTasks.size();
    }

    /**
     * Stores status 1 when a task reports that it started.
     */
    public synchronized void markDownloading(ApkDownloadTask task) {
        ApkDownloadInfo info = task.getDownloadInfo();
        if (info != null) {
            info.status = 1;
            ApkDownloadDao.update(info);
        }
    }

    /**
     * Like onTaskSucceeded, this frees an active slot; the error broadcast comes from the callback
     * built in createTask.
     */
    public synchronized void onTaskFailed(ApkDownloadTask task) {
        if (this.activeTasks.contains(task)) {
            this.activeTasks.remove(task);
        }
        ApkDownloadInfo downloadInfo = task.getDownloadInfo();
        if (downloadInfo != null) {
            downloadInfo.status = 3;
            ApkDownloadDao.update(downloadInfo);
        }
    }

    @Override
    public void run() {
        // Thread.run does nothing here because no Runnable was given.
        super.run();
        while (this.running) {
            ApkDownloadTask task = this.taskQueue.take();
            // The task joins activeTasks under the lock before it executes, so the next take
            // counts it toward the limit of 5 and stopMatchingTasks can find it.
            synchronized (this) {
                this.activeTasks.add(task);
            }
            TaskExecutor.execute(task, new Void[0]);
        }
    }

    /**
     * FIFO of pending tasks. add and the poll in take lock on the outer manager, the same lock its
     * synchronized methods hold. get, size and remove take no lock themselves; stopMatchingTasks
     * calls them while holding it.
     */
    private class TaskQueue {

        private Queue<ApkDownloadTask> pending;

        public TaskQueue() {
            this.pending = new LinkedList<>();
        }

        // Blocks until fewer than 5 tasks are active and a pending task is available
        public ApkDownloadTask take() {
            while (true) {
                int activeCount = ApkDownloadManager.this.activeTasks.size();
                if (activeCount < 5) {
                    ApkDownloadTask task;
                    synchronized (ApkDownloadManager.this) {
                        task = this.pending.poll();
                    }
                    if (task != null) return task;
                }
                // The one-second sleep runs outside the lock, so other methods can change the
                // lists meanwhile. An interrupt is printed and waiting resumes, so take only ever
                // returns a non-null task.
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public ApkDownloadTask get(int position) {
            // Positions at or past the end return null instead of throwing.
            if (position >= size()) return null;
            return ((LinkedList<ApkDownloadTask>) this.pending).get(position);
        }

        public void add(ApkDownloadTask task) {
            synchronized (ApkDownloadManager.this) {
                this.pending.offer(task);
            }
        }

        public int size() {
            return this.pending.size();
        }

        public boolean remove(ApkDownloadTask task) {
            return this.pending.remove(task);
        }
    }
}
