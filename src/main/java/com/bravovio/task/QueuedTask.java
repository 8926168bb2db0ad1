/*
 * Provides the base for work items run by TaskManager. run calls onStart and then onSuccess, or
 * onFailure if either throws, and does nothing once the task is cancelled. Each task carries a
 * serial number plus executing and cancelled flags. TaskManager's queue sets those flags under its
 * own lock through the package-private setExecuting and cancel.
 */
package com.bravovio.task;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class QueuedTask implements Runnable {
	/**
	 * Shared by all tasks, so serials count up from 0 in creation order and wrap to negative after
	 * Integer.MAX_VALUE.
	 */
	private static AtomicInteger idGenerator = new AtomicInteger();

	/**
	 * Only set by the Context constructor, and null otherwise.
	 */
	protected Context context = null;
	protected final int serial;
	private boolean executing;
	private boolean cancelled;

	public QueuedTask() {
		this.serial = idGenerator.getAndAdd(1);
		this.executing = false;
		this.cancelled = false;
	}

	public QueuedTask(Context apiContext) {
		this.context = apiContext;
		this.serial = idGenerator.getAndAdd(1);
		this.executing = false;
		this.cancelled = false;
	}

	protected abstract void onStart();

	final void setExecuting(boolean isExecuting) {
		executing = isExecuting;
	}

	public final int getSerial() {
		return serial;
	}

	public final boolean isExecuting() {
		return executing;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	final void cancel() {
		// Never reset, so a cancelled task never runs again; a new instance must be submitted
		// instead.
		cancelled = true;
	}

	// Called after onStart() returns normally.
	protected void onSuccess(){}

	// Called when onStart() throws.
	protected void onFailure(){}

	@Override
	public void run() {
		// A task cancelled before a worker reaches it returns without any callback.
		if (cancelled) {
			return;
		}

		// A Throwable from onSuccess also lands in onFailure, so both callbacks can run for one
		// task.
		try {
			onStart();
			onSuccess();
		} catch (Throwable e) {
			onFailure();
		}
	}
}
