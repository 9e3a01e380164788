package com.lorsalix.android.queeryme.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.activity.LoadingScreenActivity;

/**
 * Turns FCM notification payloads into a local notification; data-only messages are logged and
 * never displayed.
 */
public class FCMListenerService extends FirebaseMessagingService {
    private static final String TAG = "FCMListenerService";
    private NotificationManager mNotificationManager;

    /**
     * Every message reuses this id, so a new notification replaces the previous one instead of
     * stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e(TAG, "Got a message from FCM!");
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            remoteMessage.getFrom();
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            String title = notification.getTitle();
            String body = notification.getBody();
            sendNotification(title, body);
        }

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param message FCM message received.
     */
    private void sendNotification(String title, String message) {
        Log.d(TAG, "Sending notification:" + message);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The "Top stories" switch in Settings turns these notifications off.
        if (!prefs.getBoolean("notifications_news", true)) {
            return;
        }
        // Until Settings stores a choice, the ringtone is pref_notification's default: the
        // system's notification sound ("" is the user's choice of silence).
        String ringtone = prefs.getString("notifications_ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        Uri sound = Uri.parse(ringtone);
        // Vibration also stays on until Settings stores a choice.
        boolean vibrate = prefs.getBoolean("notifications_vibrate", true);

        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 and flags 0 mean every notification shares one PendingIntent, and tapping
        // always opens the loading screen.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, LoadingScreenActivity.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.logo);
        builder.setContentTitle(title);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setSound(sound);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setContentText(message);
        if (vibrate) {
            // The first value is a delay, then on and off alternate in ms: wait 500, buzz 500,
            // pause 500, buzz 500, pause 500, giving two buzzes over 2.5 s.
            builder.setVibrate(new long[]{500, 500, 500, 500, 500});
        } else {
            // Null leaves the notification with no vibration pattern.
            builder.setVibrate(null);
        }
        builder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
