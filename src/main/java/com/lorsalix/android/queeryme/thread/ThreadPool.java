package com.lorsalix.android.queeryme.thread;

import android.util.Log;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued tasks on a shared cached executor while capping how many of them run at once for
 * this pool.
 */
public class ThreadPool {
	private Queue<Runnable> mQueue = new LinkedList<Runnable>();
	private int mNumRunningThreads = 0;
	private int mMaxThreads = 0;

	private static ExecutorService mExecutor = Executors.newCachedThreadPool();
	private static HashSet<ThreadPool> mTaskGroups = new HashSet<ThreadPool>();

	public static ThreadPool createThreadPool(int numThreads) {
		ThreadPool retval = new ThreadPool(numThreads);
		mTaskGroups.add(retval);
		return retval;
	}

	protected ThreadPool(int numThreads) {
		mMaxThreads = numThreads;
	}

	public synchronized void execute(Runnable task) {
		synchronized (mQueue) {
			// A task already waiting is not queued twice; one that is currently running can be
			// queued again.
			if (!mQueue.contains(task)) {
				mQueue.offer(task);
			}
		}
		// Only starts a new worker while below the cap; existing workers drain the queue
		// otherwise.
		if (mNumRunningThreads < mMaxThreads) {
			mNumRunningThreads++;
			mExecutor.execute(new ThreadGroupTask());
		}
	}

	private class ThreadGroupTask implements Runnable {

		@Override
		public void run() {
			Runnable next = null;
			// First task
			synchronized (mQueue) {
				next = mQueue.poll();
			}
			// Iterate until no more tasks
			while (next != null) {
				try {
					next.run();
				} catch (Exception e) {
					Log.e(this.getClass().getName(), "", e);
				}
				synchronized (mQueue) {
					next = mQueue.poll();
				}
			}

			// Decrement thread size count
			synchronized (ThreadPool.this) {
				mNumRunningThreads--;
				// execute may have queued a task after the last poll while this worker still
				// counted as running, and so started none; start a worker for it.
				synchronized (mQueue) {
					next = mQueue.peek();
				}
				if (next != null) {
					mNumRunningThreads++;
					mExecutor.execute(new ThreadGroupTask());
				}
			}
		}

	}

}
