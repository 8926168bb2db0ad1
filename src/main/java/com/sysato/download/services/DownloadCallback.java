package com.sysato.download.services;

import android.os.AsyncTask;

/**
 * What a download task reports to the manager that runs it.
 */
public interface DownloadCallback {

    void onStarted(AsyncTask task);

    void onProgress(AsyncTask task);

    /** The task ended with an error. */
    void onError(AsyncTask task, Throwable error, boolean keepRecord);

    /** The task was stopped on request; its record is to be removed or kept. */
    void onRemoved(AsyncTask task, boolean removeFromQueue, boolean keepRecord);

    /** The task was cancelled and ends paused. */
    void onStopped(AsyncTask task);

    void onFinished(AsyncTask task);
}
