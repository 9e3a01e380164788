/*
 * Keeps the device's Play Services geofences in step with the fences held by DataVault, through
 * one shared instance. erectGeoFences first removes each fence in fenceList whose id DataVault no
 * longer knows or whose fence is not happening now. It then builds geofences for current fences
 * not yet listed and puts them in both fenceList and newFences. turnOnFences must follow to
 * register newFences with the GeofencingApi, which sends transitions to GeofenceIntentService and
 * reports to onResult. Each of these calls blocks until the API client connects, so they belong
 * off the main thread.
 */
package com.lorsalix.android.queeryme.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Fence;
import com.lorsalix.android.queeryme.services.GeofenceIntentService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// This is the singleton geofence management class.  Some actions on it may block the thread until the API client is connected,
// so this should be called with that taken into consideration.

public class GeofenceManager implements ResultCallback<Status>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GeofenceManager";
    /**
     * Created on the first getSingleton call, using that call's Context; contexts passed to later
     * calls are not used.
     */
    private static GeofenceManager manager = null;
    private GoogleApiClient apiClient;
    private PendingIntent mGeofencePendingIntent = null;
    /**
     * Fences built by the last erectGeoFences call for turnOnFences to register. The list is
     * replaced, not appended to, on each erect call.
     */
    private ArrayList<Geofence> newFences;
    /**
     * Local record of the geofences this instance has asked to be active. Their request ids are
     * the DataVault fence ids.
     */
    private ArrayList <Geofence> fenceList = new ArrayList<Geofence>();

    public GeofenceManager(Context context) {
        buildGoogleApiClient(context);
    }

    public static synchronized GeofenceManager getSingleton(Context context) {
        if (manager == null) {
            manager = new GeofenceManager(context);
        }
        return(manager);
    }

    private synchronized void buildGoogleApiClient(Context context) {
        apiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects as soon as the connection is suspended, so later calls find a live client.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Linear search by request id that ignores case and returns null when nothing matches.
     */
    private Geofence findFence(String fenceID) {
        Geofence found = null;
        Iterator<Geofence> i = fenceList.iterator();
        while(i.hasNext()) {
            Geofence g = i.next();
            String name = g.getRequestId();
            if (name.equalsIgnoreCase(fenceID)) {
                found = g;
                break;
            }
        }
        return(found);
    }

    // Takes geofences from the DataVault singleton.  Compares them with turned-on geofences to see if they need to be added or removed
    public void erectGeoFences(Context context) {
        if (apiClient != null) {
            if (apiClient.isConnected() == false) {
                // blockingConnect waits on the calling thread until the client connects.
                apiClient.blockingConnect();
            }
            // Entries are dropped through the iterator, so fenceList can shrink while it is being
            // walked without a ConcurrentModificationException.
            Iterator<Geofence> i = fenceList.iterator();
            while (i.hasNext()) {
                Geofence g = i.next();
                String fenceID = g.getRequestId();
                Fence f = DataVault.getFence(fenceID);
                if (f == null) {
                    this.turnOffFence(context, g);
                    i.remove();
                } else {
                    // A fence that still exists but is not happening now is turned off too, so
                    // only current fences stay listed.
                    if (f.isHappeningNow() == false) {
                        this.turnOffFence(context, g);
                        i.remove();
                    }
                }
            }
            newFences = new ArrayList<Geofence>();
            List<Fence> fences = DataVault.getFences();
            Iterator<Fence> iFence = fences.iterator();
            while(iFence.hasNext()) {
                Fence f = iFence.next();
                if (f.isHappeningNow() == true) {
                    Geofence g = this.findFence(f.getId());
                    // Fences already in fenceList are skipped, so repeated calls do not build the
                    // same id twice.
                    if (g == null) {
                        long fenceTime = f.getFenceTimeMillis();

                        Geofence.Builder geofenceBuilder = new Geofence.Builder()
                                .setRequestId(f.getId())
                                .setCircularRegion(f.getLat(), f.getLon(), (float) f.getMeters())
                                .setExpirationDuration(fenceTime)
                                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
                        g = geofenceBuilder.build();
                        fenceList.add(g);
                        newFences.add(g);
                    }
                }
            }
        }
    }

    // Constructs a PendingIntent for adding and removing geofences.
    private PendingIntent getGeofencePendingIntent(Context context) {
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(context, GeofenceIntentService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent for the same
        // service intent on each call.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Creates the GeofencingRequest object using newFences
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Uses the dwell initial trigger rather than enter for a device that is already inside a
        // fence when it is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
        builder.addGeofences(newFences);
        return builder.build();
    }

    // Turns on all fence requests that are sitting in newFences
    public void turnOnFences(Context context) {
        if (apiClient != null) {
            if (apiClient.isConnected() == false) {
                apiClient.blockingConnect();
            }
            // Does nothing when erectGeoFences has not run or found no new fences.
            if ((newFences != null) && (newFences.size() > 0)) {
                try {
                    LocationServices.GeofencingApi.addGeofences(
                            apiClient,
                            getGeofencingRequest(),
                            getGeofencePendingIntent(context)
                    ).setResultCallback(this); // Result processed in onResult().
                    Log.e(TAG, newFences.size() + " geofences turned on!");
                }
                catch (SecurityException e) {
                }
                catch (Exception e) {
                    Log.e(TAG, "Exception trying to add geofences: " + e.getMessage());
                }
            }
        }
    }

    // Turns off fence sent to this method
    public void turnOffFence(Context context, Geofence g) {
        Log.e(TAG, "*** REMOVING GEOFENCE: " + g.getRequestId());
        if (apiClient != null) {
            if (apiClient.isConnected() == false) {
                apiClient.blockingConnect();
            }
            List<String> l = new ArrayList<String>();
            l.add(g.getRequestId());
            // Removes by request id only and leaves fenceList untouched; erectGeoFences drops the
            // matching entry itself.
            LocationServices.GeofencingApi.removeGeofences(apiClient, l);
        }
    }

    // Determines if the add/remove geofence request succeeded
    @Override
    public void onResult(@NonNull Status status) {
        // Only logs the outcome; neither fenceList nor newFences changes here.
        if (status.isSuccess()) {
            Log.e(TAG, "Successful status:" + status.getStatusMessage());
        }
        else {
            Log.e(TAG, "Unsuccessful status:" + status.getStatusMessage() + ":" + status.getStatusCode());
        }
    }
}
