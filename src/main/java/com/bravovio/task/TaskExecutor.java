package com.bravovio.task;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks in parallel on the shared thread pool (not one after another).
 */
public class TaskExecutor {
	@SafeVarargs
	public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
