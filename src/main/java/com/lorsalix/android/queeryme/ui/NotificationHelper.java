/*
 * Builds and posts high-priority notifications through NotificationCompat.Builder, with one recipe
 * repeated in all four public methods: small icon, title, big-text style, the default notification
 * sound, high priority, content text, a vibration choice from shouldVibrate, then a tap action and
 * a notify call under the caller's ID. The two methods without a PendingIntent parameter build one
 * that opens LoadingScreenActivity, while the other two use the caller's intent. The "big view"
 * methods apply the same BigTextStyle again after the content text, so their result matches their
 * siblings.
 */
package com.lorsalix.android.queeryme.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.activity.LoadingScreenActivity;

public class NotificationHelper {
    private static final String TAG = "NotificationHelper";

    /**
     * Posting with an ID that is already showing replaces that notification instead of adding a
     * second one, so callers pick the ID to choose between updating and stacking.
     */
    public static void sendNotification(Context context, int notificationID, String title, String message) {
        Log.d(TAG, "Sending notification:" + message);
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with no flags lets the system hand back an existing matching
        // PendingIntent, so every notification from this method opens the same activity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, LoadingScreenActivity.class), 0);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(title);
        // BigTextStyle shows the whole message when the notification is expanded, while
        // setContentText gives the single line shown when it is collapsed.
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message));
        builder.setSound(getNotificationSound());
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setContentText(message);
        // In the pattern the first value is the wait before starting, and the values then
        // alternate on and off: 500 ms wait, buzz, pause, buzz, pause, giving two 500 ms buzzes.
        if (shouldVibrate()) {
            builder.setVibrate(new long[]{500, 500, 500, 500, 500});
        } else {
            builder.setVibrate(null);
        }
        builder.setContentIntent(contentIntent);
        mNotificationManager.notify(notificationID, builder.build());
    }

    public static void sendBigViewNotification(Context context, int notificationID, String title, String message) {
        Log.d(TAG, "Sending notification:" + message);
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, LoadingScreenActivity.class), 0);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(title);
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message));
        builder.setSound(getNotificationSound());
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setContentText(message);
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message));
        if (shouldVibrate()) {
            builder.setVibrate(new long[]{500, 500, 500, 500, 500});
        } else {
            builder.setVibrate(null);
        }

        builder.setContentIntent(contentIntent);
        mNotificationManager.notify(notificationID, builder.build());
    }

    /**
     * The caller's PendingIntent decides what tapping the notification does, in place of opening
     * LoadingScreenActivity.
     */
    public static void sendNotification(Context context, int notificationID, String title, String message, PendingIntent intent) {
        Log.d(TAG, "Sending notification:" + message);
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(title);
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message));
        builder.setSound(getNotificationSound());
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setContentText(message);
        if (shouldVibrate()) {
            builder.setVibrate(new long[]{500, 500, 500, 500, 500});
        } else {
            builder.setVibrate(null);
        }
        builder.setContentIntent(intent);
        mNotificationManager.notify(notificationID, builder.build());
    }

    public static void sendBigViewNotification(Context context, int notificationID, String title, String message, PendingIntent intent) {
        Log.d(TAG, "Sending notification:" + message);
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(title);
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message));
        builder.setSound(getNotificationSound());
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setContentText(message);
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message));
        if (shouldVibrate()) {
            builder.setVibrate(new long[]{500, 500, 500, 500, 500});
        } else {
            builder.setVibrate(null);
        }
        builder.setContentIntent(intent);
        mNotificationManager.notify(notificationID, builder.build());
    }

    /**
     * Asks RingtoneManager for the user's default notification sound URI each time, so a change in
     * system settings applies to the next notification.
     */
    private static Uri getNotificationSound() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * A fixed false, so every method here takes the branch that clears vibration.
     */
    private static boolean shouldVibrate() {
        return false;
    }
}
