/*
 * Runs doInBackground once on its own thread and reports through callbacks: onPrepare first, then
 * a non-null result to onResult, or a thrown exception to onException and then onError. finished
 * is volatile, so other threads polling isFinished see the write.
 */
package com.sysato.download.services;

import android.content.Context;

public abstract class BackgroundTask<R> extends Thread {
    private boolean cancelled;
    protected Context context;
    private volatile boolean finished;

    /**
     * 构造.
     *
     * @param context 上下文句柄
     */
    public BackgroundTask(Context context) {
        this.cancelled = false;
        this.finished = false;
        this.context = context;
    }

    public abstract R doInBackground(Context context);

    /**
     * 获取是否已经结束.
     *
     * @return 是否结束
     */
    public boolean isFinished() {
        return this.finished;
    }

    protected abstract void onError(Exception e);

    protected abstract void onException(Exception e);

    /**
     * 准备完成回调.
     */
    protected void onPrepare(){}

    protected abstract void onResult(R result);

    @Override
    public final void run() {
        Exception error = null;
        Object result;
        try {
            onPrepare();
            if (this.cancelled) {
                return;
            }
            result = doInBackground(this.context);
        } catch (Exception e) {
            onException(e);
            result = null;
            error = e;
        }
        this.finished = true;
        if (result != null) {
            onResult((R) result);
        }
        if (error != null) {
            onError(error);
        }
    }
}
