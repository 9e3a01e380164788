/*
 * A LinearLayout holding a progress bar and status text that appears only after a delay, so short
 * tasks never flash it on screen. setProgress queues a PendingProgress runnable on a Handler: if
 * the nub is hidden it waits mMillisecDelay, 800 ms, and if already showing it posts at once.
 * While one runnable is queued, further calls only overwrite its fields, so just the latest value,
 * total and status reach the screen. The runnable shows, updates or hides the view and clears the
 * queued slot, while hide cancels it; both guard the shared state by locking the view.
 */
package com.lorsalix.android.queeryme.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;

public class ProgressNub extends LinearLayout {
   /**
    * A Handler made with no Looper argument binds to the thread that constructs the view, so the
    * queued runnables run on that thread.
    */
   private Handler mHandler = new Handler();
   private long mMillisecDelay = 800;
   private PendingProgress mPendingProgress;
   private ProgressBar mProgressBar;
   private TextView mStatusText;
   private boolean mCurrentlyShowing;

   public ProgressNub(Context context, AttributeSet attrs) {
      super(context, attrs);
      initView();
   }

   public ProgressNub(Context context) {
      super(context);
      initView();
   }

   private void initView() {
      inflate(getContext(), R.layout.progressnub, this);
      mProgressBar = (ProgressBar) findViewById(R.id.progress);
      mStatusText = (TextView) findViewById(R.id.progresstext);
   }

   /**
    * Drops a queued update, which would show the nub again, so the next update waits out the delay.
    */
   public void hide() {
      synchronized (this) {
         if (mPendingProgress != null) {
            mHandler.removeCallbacks(mPendingProgress);
            mPendingProgress = null;
         }
         mCurrentlyShowing = false;
      }
      setVisibility(View.GONE);
   }

   /**
    * Example: value -1 shows an indeterminate bar; value 3 with total 10 shows a bar at 3 of 10;
    * value 10 with total 10 hides the nub once the runnable runs.
    */
   public void setProgress(int value, int total, String status) {
      PendingProgress newProgress = new PendingProgress(value, total, status);
      synchronized (this) {
         if (mPendingProgress == null) {
            mPendingProgress = newProgress;
            if (!mCurrentlyShowing)
               mHandler.postDelayed(mPendingProgress, mMillisecDelay);
            else
               mHandler.post(mPendingProgress);
         } else {
            // Writing under the runnable's own lock as well matches the locking in run(), so it
            // never sees value, total and status from two different calls.
            synchronized (mPendingProgress) {
               mPendingProgress.mValue = value;
               mPendingProgress.mTotal = total;
               mPendingProgress.mStatus = status;
            }
         }
      }
   }

   private class PendingProgress implements Runnable {
      private int mValue;
      private int mTotal;
      private String mStatus;

      public PendingProgress(int value, int total, String status) {
         mValue = value;
         mTotal = total;
         mStatus = status;
      }

      public void run() {
         // Locks the view and then the runnable, the same order setProgress uses, so the two paths
         // cannot deadlock on each other.
         synchronized (ProgressNub.this) {
            synchronized (this) {
               // A null status keeps whatever text was shown before.
               if (mStatus != null)
                  mStatusText.setText(mStatus);
               if (mValue == -1) {
                  mCurrentlyShowing = true;
                  setVisibility(View.VISIBLE);
                  mProgressBar.setIndeterminate(true);
               } else if (mValue < mTotal) {
                  mCurrentlyShowing = true;
                  setVisibility(View.VISIBLE);
                  mProgressBar.setIndeterminate(false);
                  mProgressBar.setMax(mTotal);
                  mProgressBar.setProgress(mValue);
               } else {
                  mCurrentlyShowing = false;
                  setVisibility(View.GONE);
               }
            }
            // Clearing the slot lets the next setProgress queue a new runnable; if this one left
            // the nub showing, that next one is posted without the delay.
            mPendingProgress = null;
         }
      }

   }

}
