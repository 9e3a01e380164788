package com.lorsalix.android.queeryme.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Fence;
import com.lorsalix.android.queeryme.ui.NotificationHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
    Service that has been started by the Geofencing hardware.
 */
public class GeofenceIntentService extends IntentService {
    private static final String TAG = "GeofenceIntentService";

    private static List<Geofence> fences = new ArrayList<>();

    /**
     * Constructor sets thread name
     */
    public GeofenceIntentService() {
        super("GeofenceService");
    }

    /**
     * Called when intent handled by service.
     *  @param intent incoming Android intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // Always initialized, since the geofencing system can start this service in a process
        // where nothing else has set up DataVault.
        DataVault.init(this);

        // The "Nearby events" switch in Settings turns these notifications off.
        if (!Utils.getPreferences(this).getBoolean("notifications_geofence", true)) {
            return;
        }

        // First, get the Geofencing event
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An event with an error carries no usable transitions, so only the error code is logged.
        if (geofencingEvent.hasError()) { //If an error.... print it
            Log.e(TAG, "Geofencing error:" + geofencingEvent.getErrorCode());
        } else { //If there's no error
            //Get the transition type
            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            // Test that the reported transition was of interest within the app
            if ((geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) ||
                    (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)) {

                //Get the geofence(s) that were triggered
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                Iterator<Geofence> it = triggeringGeofences.iterator();

                //Loop through all of them
                while (it.hasNext()) {
                    Geofence gf = it.next();                                        //Store the geofence item

                    // The request ID is the key used to look up the matching Fence in DataVault.
                    String s = gf.getRequestId();                                   //Get the ID of the geofence that was just exited or entered

                    Fence f = DataVault.getFence(s);                                //Locate the fence object

                    // A fence that fired but is no longer in DataVault is skipped without a
                    // notification.
                    if (f != null) {                //If the fence is not null

                        Intent in = null;           //Create a new empty intent
                        // Only the "web link" action gets a tap target; any other action gives a
                        // plain notification.
                        if (f.getAction().equalsIgnoreCase("web link")) { //Check to see if it's a web link
                            in = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(f.getUrl())); //Create an intent to open a URL
                        }


                        if (in != null) {            //If in is not null
                            // Request code 0 is used for every fence, so a later pending intent
                            // for a different URL can match this one.
                            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, in, 0); //Create a pending intent for the notification
                            // The text "null" is treated the same as a missing message, so no
                            // notification is shown for it.
                            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER && f.getHello() != null && !f.getHello().equalsIgnoreCase("null")) {
                                // Ids 202 and 203 are for notifications with a link and 200 and
                                // 201 for those without, so each kind of notification replaces
                                // only the last one of the same kind.
                                NotificationHelper.sendBigViewNotification(this, 202, null, f.getHello(), contentIntent);
                            } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT && f.getGoodbye() != null && !f.getGoodbye().equalsIgnoreCase("null")) {
                                NotificationHelper.sendBigViewNotification(this, 203, null, f.getGoodbye(), contentIntent);
                            }

                        } else {        //If no intent
                            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER && f.getHello() != null && !f.getHello().equalsIgnoreCase("null")) {
                                NotificationHelper.sendBigViewNotification(this, 200, null, f.getHello());
                            } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT && f.getGoodbye() != null && !f.getGoodbye().equalsIgnoreCase("null")) {
                                NotificationHelper.sendBigViewNotification(this, 201, null, f.getGoodbye());
                            }
                        }
                    }
                }
            }
        }
    }
}
