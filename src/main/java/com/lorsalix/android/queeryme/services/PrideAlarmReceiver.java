package com.lorsalix.android.queeryme.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/*
    Receiver that gets the alarm and starts the background task
 */
public class PrideAlarmReceiver extends BroadcastReceiver {
    private final static String TAG = "PrideAlarmReceiver";

    /**
     * Override for alarm manager alarm going off
     * @param context Android context
     * @param intent incoming Android intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on the main thread, so the work is handed to BackgroundTaskService instead of being
        // done here.
        Log.e(TAG,"Alarm has gone off, refreshing background information.");

        Intent loadService = new Intent(context, BackgroundTaskService.class);           //Create the service
        context.startService(loadService);                          //Start the service
    }
}
