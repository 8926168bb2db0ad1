/*
 * Started service that receives download commands as intents and routes them to a video manager
 * and an APK manager. Each command carries the IDownloadService action and an int "type" that
 * chooses the operation. An int "download_type" chooses the target: 0 for a video DownloadInfo, 2
 * for an ApkDownloadInfo, each read from the "url" extra. The service owns an EventBus, registered
 * in onCreate and unregistered in onDestroy, and hands it to the video manager. Exceptions posted
 * on that bus reach onRecevierError. Binding is not supported.
 */
package com.sysato.download.services;

import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.sysato.db.ApkDb.ApkDownloadInfo;
import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.download.services.apk.ApkDownloadManager;
import com.sysato.tv.util.ToastBuilder;
import com.sysato.tvboy.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadService extends Service {

    public static final String tag = DownloadService.class.getCanonicalName();
    private com.sysato.download.services.video.DownloadManager videoDownloadManager;
    private ApkDownloadManager apkTaskManager;

    private EventBus eventBus;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A new EventBus instance is used rather than the default one, so only posts made on this
        // instance reach the subscribers here.
        if (eventBus == null) {
            eventBus = new EventBus();
        }
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecevierDownloadInfo(DownloadInfo info) {
    }

    /**
     * Runs on the main thread, which the toasts need. A NetworkErrorException shows the network
     * error text and is logged. Any other non-null exception shows the unsupported-source text,
     * and null is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecevierError(Exception e) {
        if (e != null) {
            if (e instanceof NetworkErrorException) {
                ToastBuilder.showToast(this, getString(R.string.net_error), Toast.LENGTH_SHORT);
                Log.e("download_tag", "onRecevierError: Message = " + e.getMessage());
            } else {
                ToastBuilder.showToast(this, getString(R.string.source_not_support), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both managers are created on the first start command and reused by later ones, so their
        // queues persist across commands.
        if (videoDownloadManager == null) {
            videoDownloadManager = new com.sysato.download.services.video.DownloadManager(this, eventBus);
        }
        if (apkTaskManager == null) {
            apkTaskManager = new ApkDownloadManager(this);
        }
        // A sticky restart can deliver a null intent; in that case only the managers are created.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.sysato.tvboy.download.services.IDownloadService")) {
                int type = intent.getIntExtra("type", -1);
                int downloadType = intent.getIntExtra("download_type", -1);
                switch (type) {
                    // Type 2 calls startPending on the video manager and needs no payload.
                    case 2:
                        videoDownloadManager.startPending();
                        break;
                    // Type 3 pauses a video, or parks an active APK task in waitingTasks via
                    // cancelActive, where a fresh task waits without running.
                    case 3:
                        switch (downloadType) {
                            case 0:
                                // The stored record found by videoId and episodeId is passed, not
                                // the parceled copy.
                                DownloadInfo downloadInfo = intent.getParcelableExtra("url");
                                if (downloadInfo != null) {
                                    videoDownloadManager.pause(com.sysato.download.manager.VideoDownloadManager.findByEpisode(downloadInfo.videoId, downloadInfo.episodeId));
                                }
                                break;
                            case 2:
                                ApkDownloadInfo apkInfo = intent.getParcelableExtra("url");
                                if (apkInfo != null) {
                                    // The apk manager compares records by identity, so the stored
                                    // instance for apkInfo.apkId is passed, not the parceled one.
                                    apkTaskManager.cancelActive(com.sysato.download.manager.ApkDownloadManager.findByKey(apkInfo.apkId));
                                }
                                break;
                        }
                        break;
                    // Type 4 deletes. For an APK, stopMatchingTasks(info, false, false) cancels an
                    // active match. Otherwise it removes queued or waiting copies, clears the file
                    // path, removes the stored record and broadcasts the clean-finished action.
                    case 4:
                        switch (downloadType) {
                            case 0:
                                DownloadInfo downloadInfo = intent.getParcelableExtra("url");
                                if (downloadInfo != null) {
                                    videoDownloadManager.delete(com.sysato.download.manager.VideoDownloadManager.findByEpisode(downloadInfo.videoId, downloadInfo.episodeId), false);
                                }
                                break;
                            case 2:
                                ApkDownloadInfo apkInfo = intent.getParcelableExtra("url");
                                if (apkInfo != null) {
                                    apkTaskManager.stopMatchingTasks(apkInfo, false, false);
                                }
                                break;
                        }
                        break;
                    // Type 5 applies deleteAll to the video manager only.
                    case 5:
                        videoDownloadManager.deleteAll();
                        break;
                    // Type 6 resumes. For an APK, cancelWaiting moves a parked task back to
                    // pending, or adds a new task if none is parked.
                    case 6:
                        switch (downloadType) {
                            case 0:
                                DownloadInfo downloadInfo = intent.getParcelableExtra("url");
                                if (downloadInfo != null) {
                                    videoDownloadManager.resume(com.sysato.download.manager.VideoDownloadManager.findByEpisode(downloadInfo.videoId, downloadInfo.episodeId));
                                }
                                break;
                            case 2:
                                ApkDownloadInfo apkInfo = intent.getParcelableExtra("url");
                                if (apkInfo != null) {
                                    apkTaskManager.cancelWaiting(com.sysato.download.manager.ApkDownloadManager.findByKey(apkInfo.apkId));
                                }
                                break;
                        }
                        break;
                    // Type 7 starts. An APK that is not active or pending gets a new task. If it
                    // is active or pending, stopMatchingTasks runs with keepStarted true. A
                    // pending copy keeps its record, has its sizes zeroed and is re-added, so the
                    // download restarts from zero. An active copy is sent task.cancel(false,
                    // true).
                    case 7:
                        switch (downloadType) {
                            case 0:
                                DownloadInfo downloadInfo = intent.getParcelableExtra("url");
                                if (downloadInfo != null) {
                                    videoDownloadManager.start(downloadInfo);
                                }
                                break;
                            case 2:
                                ApkDownloadInfo apkInfo = intent.getParcelableExtra("url");
                                if (apkInfo != null) {
                                    if (!apkTaskManager.isTaskQueued(apkInfo)) {
                                        apkTaskManager.addTask(apkInfo, false);
                                    } else {
                                        apkTaskManager.stopMatchingTasks(com.sysato.download.manager.ApkDownloadManager.findByKey(apkInfo.apkId), false, true);
                                    }
                                }
                                break;
                        }
                        break;
                    // Type 8 stops any active or pending copy, then adds a task with
                    // replaceExisting true, so requestRestart is called on it before queuing.
                    case 8:
                        switch (downloadType) {
                            case 2:
                                ApkDownloadInfo apkInfo = intent.getParcelableExtra("url");
                                if (apkInfo != null) {
                                    if (apkTaskManager.isTaskQueued(apkInfo)) {
                                        apkTaskManager.stopMatchingTasks(apkInfo, false, true);
                                    }
                                    apkTaskManager.addTask(apkInfo, true);
                                }
                                break;
                        }
                        break;
                    // Type 9 clears the video manager and stops the service.
                    case 9:
                        if (videoDownloadManager != null) {
                            Log.e("down_tag", "onStartCommand: stopSelf");
                            videoDownloadManager.clearAll();
                            stopSelf();
                        }
                        break;
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent.
        return START_STICKY;
    }
}
