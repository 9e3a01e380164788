/*
 * Process-wide priority queue of runnables, run on a shared cached thread pool by at most three
 * runner loops; a lower number means a higher priority. addTask enqueues a task and starts a
 * runner when none is running, or when there is room for another and the new task outranks the
 * best priority recorded so far. Each runner sorts the queue, takes the lowest-numbered task and
 * runs it, and exits when the queue is empty. callTask also blocks until the task's wrapper
 * signals completion.
 */
package com.lorsalix.android.queeryme.thread;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IOTaskQueue {
	private static IOTaskQueue sSingleton;

	private static ExecutorService sThreadPool = Executors.newCachedThreadPool();

	private List<IOTask> mQueue = new LinkedList<IOTask>();

	private int mNumThreads = 0;

	private static final int MAX_THREADS = 3;

	private int mHighestPriorityThread = Integer.MAX_VALUE;

	public static synchronized IOTaskQueue getSingleton() {
		if (sSingleton == null) {
			sSingleton = new IOTaskQueue();
		}
		return sSingleton;
	}

	public void addTask(int priority, final Runnable task) {
		IOTask t = new IOTask(priority, task);
		addTask(t);
	}

	public void callTask(int priority, final Runnable task) {
		IOTask t = new IOTask(priority, task);
		addTask(t);
		t.waitForComplete();
	}

	private void addTask(IOTask task) {
		synchronized (mQueue) {
			mQueue.add(task);

			// Example: with one runner whose recorded priority is 5, adding a priority 2 task
			// starts a second runner, while adding a priority 7 task only queues it.
			if (mNumThreads == 0
					|| (mNumThreads < MAX_THREADS && task.mPriority < mHighestPriorityThread)) {
				mNumThreads++;
				mHighestPriorityThread = task.mPriority;
				sThreadPool.submit(new IOTaskRunner());
			}
		}
	}

	private class IOTaskRunner implements Runnable {
		@Override
		public void run() {
			IOTask task;
			while (true) {

				synchronized (mQueue) {
					if (mQueue.size() > 0) {
						Collections.sort(mQueue);
						task = mQueue.remove(0);

						// With several runners, a runner whose taken task ranks below the best
						// recorded priority puts the task back and exits, reducing the runner
						// count.
						if (mNumThreads > 1) {
							mHighestPriorityThread = Math.min(
									mHighestPriorityThread, task.mPriority);
							if (task.mPriority > mHighestPriorityThread) {
								mQueue.add(task);
								mNumThreads--;
								return;
							}
						} else {
							mHighestPriorityThread = task.mPriority;
						}
					} else {
						mNumThreads--;
						return;
					}
				}
				try {
					task.mRunnable.run();
				} catch (Exception e) {
					Log.e(this.getClass().getName(), "Error running IOTask", e);
				}
			}
		}

	}

	private class IOTask implements Comparable<IOTask> {
		Runnable mRunnable;
		boolean mDone = false;
		int mPriority = 0;

		public IOTask(int priority, final Runnable runnable) {
			mPriority = priority;
			mRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						runnable.run();
					} finally {
						// Running in finally wakes waitForComplete callers even when the task
						// throws.
						synchronized (IOTask.this) {
							mDone = true;
							IOTask.this.notifyAll();
						}
					}
				}
			};

		}

		@Override
		public int compareTo(IOTask other) {
			return mPriority - other.mPriority;
		}

		public synchronized void waitForComplete() {
			while (!mDone) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
