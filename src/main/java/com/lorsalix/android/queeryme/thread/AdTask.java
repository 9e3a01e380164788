/*
 * Timer task that sends an empty message (what 0) to the given Handler on each run.
 */
package com.lorsalix.android.queeryme.thread;

import android.os.Handler;

import java.util.TimerTask;

public class AdTask extends TimerTask {
	private Handler screen;

	public AdTask(Handler handler) {
		screen = handler;
	}

	@Override
	public void run() {
		screen.sendEmptyMessage(0);
	}
}
