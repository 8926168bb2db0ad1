/*
 * Runs QueuedTasks on a shared cached thread pool through named queues. Each queue limits how many
 * QueueRunner loops work it at once, with a default of 2 and negative meaning no limit. submit
 * pushes a task onto the front of its queue and starts a runner if below the limit, and each
 * runner keeps polling the front until the queue is empty. cancel removes a waiting task, or for a
 * running one marks it and either hands its runner slot to a new runner or gives the slot back.
 * runningCount, guarded by each queue's monitor, counts live runners and must stay in step with
 * all these paths.
 */
package com.bravovio.task;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {
	private static ExecutorService executor = Executors.newCachedThreadPool();

	private static ConcurrentHashMap<String, TaskQueue> queues = new ConcurrentHashMap<String, TaskQueue>();

	private static TaskQueue getQueue(String queueId) {
		TaskQueue queue = queues.get(queueId);
		if (queue == null) {
			TaskQueue created = new TaskQueue();
			// putIfAbsent makes concurrent first calls for the same id share one queue.
			TaskQueue existing = queues.putIfAbsent(queueId, created);
			queue = existing != null ? existing : created;
		}

		return queue;
	}

	public static void submit(QueuedTask task) {
		submit("default_tag", task);
	}

	public static void setConcurrency(String queueId, int maxConcurrent) {
		// For a new id this creates the queue with the given limit. For an existing one it changes
		// the limit and may start runners for waiting tasks. Lowering the limit does not stop
		// runners already going.
		TaskQueue queue = queues.get(queueId);
		if (queue != null) {
			queue.setMaxConcurrent(maxConcurrent);
		} else {
			queues.put(queueId, new TaskQueue(maxConcurrent));
		}
	}

	public static void submit(String queueId, QueuedTask task) {
		TaskQueue queue = getQueue(queueId);
		queue.enqueue(task);
	}

	public static boolean cancel(QueuedTask task) {
		return cancel("default_tag", task);
	}

	public static boolean cancel(String queueId, QueuedTask task) {
		TaskQueue queue = getQueue(queueId);
		return queue.cancelTask(task);
	}

	private static class QueueRunner implements Runnable {
		private TaskQueue queue;

		QueueRunner(TaskQueue queue) {
			this.queue = queue;
		}

		@Override
		public void run() {
			if (queue == null) {
				return;
			}

			QueuedTask task = null;
			// Passing back the finished task lets dequeue clear its executing flag. It also ends
			// this runner if the task was cancelled meanwhile, because cancelTask has already
			// given this runner's slot away.
			while ((task = queue.dequeue(task)) != null) {
				task.run();
			}
		}
	}

	private static class TaskQueue extends LinkedList<QueuedTask> {
		private int maxConcurrent = 2;
		private int runningCount = 0;

		TaskQueue() {
		}

		TaskQueue(int maxConcurrent) {
			this.maxConcurrent = maxConcurrent;
		}

		synchronized void setMaxConcurrent(int maxConcurrent) {
			this.maxConcurrent = maxConcurrent;
			int taskCount = size();
			// Starts at most one runner per waiting task until the limit is reached. With the
			// limit raised from 2 to 4, 2 runners live and 5 tasks waiting, 2 runners start and
			// runningCount becomes 4.
			while (taskCount > 0 && (maxConcurrent < 0 || runningCount < maxConcurrent)) {
				taskCount--;
				runningCount++;
				executor.execute(new QueueRunner(this));
			}
		}

		synchronized void enqueue(QueuedTask task) {
			if (task == null) {
				return;
			}

			// Adding at the front while poll also takes from the front makes the queue last-in
			// first-out: submitting A, B, C while both runners are busy runs C, then B, then A.
			addFirst(task);
			if (maxConcurrent < 0 || runningCount < maxConcurrent) {
				runningCount++;
				executor.execute(new QueueRunner(this));
			}
		}

		synchronized QueuedTask dequeue(QueuedTask task) {
			if (task != null) {
				task.setExecuting(false);
				if (task.isCancelled()) {
					// Exits without decrementing runningCount, since cancelTask already accounted
					// for this runner.
					return null;
				}
			}

			QueuedTask newTask = poll();
			if (newTask != null) {
				newTask.setExecuting(true);
			} else {
				// An empty queue ends the runner and frees its slot.
				runningCount--;
			}
			return newTask;
		}

		synchronized boolean cancelTask(QueuedTask task) {
			// Returns false for null or an already-cancelled task. Otherwise the task is marked
			// even if it is not in this queue, so a later run of it does nothing.
			if (task == null || task.isCancelled()) {
				return false;
			}

			task.cancel();
			// The running task is not interrupted and finishes its current onStart. If tasks are
			// waiting, a new runner takes the slot at once; otherwise the slot is released. Either
			// way the old runner exits at its next dequeue.
			if (task.isExecuting()) {
				if (size() > 0) {
					executor.execute(new QueueRunner(this));
				} else {
					runningCount--;
				}
			} else {
				remove(task);
			}
			return true;
		}
	}
}
