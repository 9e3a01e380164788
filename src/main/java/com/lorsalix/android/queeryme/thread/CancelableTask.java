/*
 * Base for runnables that can be canceled cooperatively. run records the current thread in a
 * shared static map and then calls cancelableRun, whose code may call checkCanceled to throw
 * CanceledTaskException once cancel has been requested. cancel sets the flag and interrupts the
 * running thread if the task has not finished. run logs and swallows that exception, and its
 * finally block removes the thread from the map and marks the task done.
 */
package com.lorsalix.android.queeryme.thread;

import android.util.Log;

import java.util.Hashtable;

public abstract class CancelableTask implements Runnable {
	private static Hashtable<Thread, CancelableTask> sThreadMap = new Hashtable<Thread, CancelableTask>();

	private boolean mIsDone = false;
	private boolean mCanceled = false;
	private Thread mRunThread;

	public synchronized void cancel() {
		mCanceled = true;
		if (!isDone() && mRunThread != null) {
			mRunThread.interrupt();
		}
	}

	public synchronized boolean isDone() {
		return mIsDone;
	}

	public synchronized boolean isCanceled() {
		return mCanceled;
	}

	@Override
	public final void run() {
		try {
			synchronized (this) {
				if (mCanceled) {
					throw new CanceledTaskException();
				}
				mRunThread = Thread.currentThread();
				sThreadMap.put(mRunThread, this);
			}
			cancelableRun();
		} catch (CanceledTaskException e) {
			Log.d(getClass().getName(), "Canceled task", e);
		} finally {
			synchronized (this) {
				if (mRunThread != null) {
					sThreadMap.remove(mRunThread);
				}
				mIsDone = true;
			}
		}
	}

	/**
	 * Does nothing when the current thread is not running a CancelableTask.
	 */
	public static void checkCanceled() {
		Thread t = Thread.currentThread();
		CancelableTask myTask = sThreadMap.get(t);
		if (myTask != null) {
			synchronized (myTask) {
				if (myTask.mCanceled) {
					throw new CanceledTaskException();
				}
			}
		}
	}

	public abstract void cancelableRun();

	public static class CanceledTaskException extends RuntimeException {
		private static final long serialVersionUID = 8577946656145617583L;
	}
}
