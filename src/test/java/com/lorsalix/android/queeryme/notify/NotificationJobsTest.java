/*
 * Fires the app's background jobs as the platform would and checks what they leave behind. The
 * jobs are the hourly alarm that reloads fences from the server, geofence enter and exit events
 * that post notifications, and push messages whose sound and vibration follow the user's settings.
 * The helpers build each event, then run every service the app started until it stops itself. Each
 * test therefore reads finished state from the database, the geofence manager or Robolectric's
 * notification manager. Notifications are fetched by id and tapped through their content intents
 * to see what they open.
 */
package com.lorsalix.android.queeryme.notify;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.google.android.gms.location.Geofence;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.TestHost;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.activity.LoadingScreenActivity;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Fence;
import com.lorsalix.android.queeryme.firebase.FCMListenerService;
import com.lorsalix.android.queeryme.geofence.GeofenceManager;
import com.lorsalix.android.queeryme.services.GeofenceIntentService;
import com.lorsalix.android.queeryme.services.PrideAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

/**
 * The jobs that start outside the screens, each delivered as Android, Play services or Firebase
 * would: the alarm's broadcast, a geofence transition for the PendingIntent the app registers,
 * a push message.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest
{
    @Test
    public void hourlyAlarmRefreshesAndRegistersTheFencesHappeningNow() throws Exception
    {
        TestHost.start(); // a fresh install: an empty database
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            Application app = RuntimeEnvironment.getApplication();
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            // The host's start has already scheduled the repeating alarm; its operation must
            // target the app's alarm receiver.
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
            assertEquals(PrideAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            assertTrue(DataVault.getFences().isEmpty());

            // An hour on, the process has gone: the alarm starts a new one.
            Common.APPLICATION_ID = 0;
            Field db = DataVault.class.getDeclaredField("db");
            db.setAccessible(true);
            db.set(null, null);

            // Sending the alarm's PendingIntent delivers the broadcast; the services started by
            // the receiver run only when runStartedServices runs them.
            alarm.operation.send();
            runStartedServices();

            // The server's fences that have not ended are stored; those happening now are handed
            // to Play services, with the PendingIntent of GeofenceIntentService.
            assertEquals(Arrays.asList("gf1", "gf2", "gf3"), DataVault.getFences().stream().map(Fence::getId).collect(toList()));
            // newFences is private, so it is read by reflection from the manager's singleton.
            Field handed = GeofenceManager.class.getDeclaredField("newFences");
            handed.setAccessible(true);
            List<?> fences = (List<?>) handed.get(GeofenceManager.getSingleton(app));
            assertEquals(Arrays.asList("gf1", "gf2"), fences.stream().map(g -> ((Geofence) g).getRequestId()).collect(toList()));
            // FLAG_NO_CREATE returns null unless a matching PendingIntent already exists, so a
            // non-null result proves that the service's PendingIntent was created.
            assertNotNull(PendingIntent.getService(app, 0, new Intent(app, GeofenceIntentService.class), PendingIntent.FLAG_NO_CREATE));
        } finally {
            host.stop();
        }
    }

    @Test
    public void geofenceTransitionPostsHelloOrGoodbye() throws Exception
    {
        Context c = TestHost.start();
        // Loads the fences into the database first, so the ids in the transitions below are known
        // to the service.
        DataVault.refreshGeofences(c, null, false);

        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "gf1", "gf2");
        Notification webLink = notification(202);
        assertEquals("Welcome to the festival! Tap for today's schedule.", text(webLink));
        Intent opened = tap(webLink);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://pride.example.org/today"), opened.getData());
        Notification plain = notification(200);
        assertEquals("The parade is passing here now.", text(plain));
        assertEquals(LoadingScreenActivity.class.getName(), tap(plain).getComponent().getClassName());

        // Leaving only gf1 posts the goodbye under id 203, apart from the two enter notifications.
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, "gf1");
        assertEquals("Thanks for coming!", text(notification(203)));
    }

    @Test
    public void pushPostsWithTheSettingsSoundAndVibration() throws Exception
    {
        Context c = TestHost.start();

        // Nothing chosen in Settings yet: its defaults, the notification sound and vibration.
        push("Parade today", "It starts at noon on Cedar Springs.");
        Notification n = notification(FCMListenerService.NOTIFICATION_ID);
        assertEquals("Parade today", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("It starts at noon on Cedar Springs.", text(n));
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);
        assertArrayEquals(new long[]{500, 500, 500, 500, 500}, n.vibrate);
        assertEquals(LoadingScreenActivity.class.getName(), tap(n).getComponent().getClassName());

        // commit writes synchronously, so the service reads the new choices on the next push.
        Utils.getPreferences(c).edit().putString("notifications_ringtone", "content://media/internal/audio/media/12")
                .putBoolean("notifications_vibrate", false).commit();
        push("Road closure", "Cedar Springs is closed until 4 PM.");
        // The second push uses the same id, so the shadow returns the newer notification.
        n = notification(FCMListenerService.NOTIFICATION_ID);
        assertEquals(Uri.parse("content://media/internal/audio/media/12"), n.sound);
        assertNull(n.vibrate);
    }

    @Test
    public void switchedOffNewsAndGeofenceNotificationsAreNotPosted() throws Exception
    {
        Context c = TestHost.start();
        DataVault.refreshGeofences(c, null, false);
        // Fences are loaded so that the transition has something to post, and both switches are
        // off, so neither the push nor the transition may post.
        Utils.getPreferences(c).edit().putBoolean("notifications_news", false)
                .putBoolean("notifications_geofence", false).commit();

        push("Parade today", "It starts at noon.");
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "gf1", "gf2");
        // The size counts every notification posted, so zero covers both sources.
        assertEquals(0, shadowOf(notifications()).size());
    }

    /** What Play services does when the device enters or leaves the fences. */
    private static void transition(int type, String... ids) throws Exception
    {
        Context c = RuntimeEnvironment.getApplication();
        // Each geofence is written to a Parcel and marshalled to bytes, the form the transition
        // intent's geofence list holds.
        ArrayList<byte[]> list = new ArrayList<>();
        for (String id : ids) {
            // All fences share one circle and never expire; only the id and the transition type
            // differ between calls.
            Geofence g = new Geofence.Builder().setRequestId(id).setCircularRegion(32.78, -96.78, 250)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(type).build();
            Parcel p = Parcel.obtain();
            ((Parcelable) g).writeToParcel(p, 0);
            list.add(p.marshall());
            p.recycle();
        }
        Intent event = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", type)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
        // The PendingIntent GeofenceManager registers, filled in with the event.
        PendingIntent.getService(c, 0, new Intent(c, GeofenceIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT)
                .send(c, 0, event);
        // Delivery only queues the service start; running the service here makes its notifications
        // exist before the caller looks.
        runStartedServices();
    }

    /**
     * What Play services does with a notification message of the app's "news" topic: the
     * broadcast Firebase's receiver hands on to the app's messaging service.
     */
    private static void push(String title, String body) throws Exception
    {
        Context c = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(c.getPackageName())
                .putExtra("from", "/topics/news")
                .putExtra("gcm.n.e", "1")
                .putExtra("gcm.n.title", title)
                .putExtra("gcm.n.body", body);
        // setPackage limits the broadcast to the app's own receivers; runStartedServices then runs
        // the messaging service that the receiver starts.
        c.sendBroadcast(message);
        runStartedServices();
    }

    /** Android's part: starts each service the app asked for and waits until it has finished. */
    @SuppressWarnings("unchecked")
    private static void runStartedServices() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // Idling the main looper first delivers any queued broadcasts, and their receivers start
        // the services.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i;
        // Polling the queue on each round also picks up services started by a service that ran
        // earlier in the loop.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            // Starts of services without a component, or outside the app's package, are dropped
            // without running.
            if (i.getComponent() == null || !i.getComponent().getClassName().startsWith("com.lorsalix")) continue;
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
            // create and then startCommand, with flags 0 and start id 1, drive the service through
            // a first start.
            Service s = Robolectric.buildService(cls, i).create().startCommand(0, 1).get();
            // The loop moves on only after this service has called stopSelf.
            TestHost.await(() -> shadowOf(s).isStoppedBySelf());
        }
    }

    private static NotificationManager notifications()
    {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification notification(int id)
    {
        // Robolectric's shadow keeps the last notification posted under each id.
        Notification n = shadowOf(notifications()).getNotification(id);
        assertNotNull("notification " + id, n);
        return n;
    }

    private static String text(Notification n)
    {
        // String.valueOf turns a missing text into the string null, so a comparison fails on its
        // value rather than with a NullPointerException.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The user taps the notification: what it starts. */
    private static Intent tap(Notification n) throws Exception
    {
        // Sending the content intent and idling the looper records the started activity;
        // getNextStartedActivity takes it off the shadow's queue, so each tap reads its own.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
