package com.lorsalix.android.queeryme.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.geofence.GeofenceManager;

/**
 * Background service for performing background tasks
 */
public class BackgroundTaskService extends IntentService {
    private final static String TAG = "BackgroundTaskService";                  //Debug tag


    /**
     * Base constructor
     */
    public BackgroundTaskService() {
        super("BackgroundTaskService");
    }

    /**
     * Called when service handles intent
     *
     * @param intent incoming intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Log.e(TAG, "Processing background file...");


        // DataVault may be empty when the alarm starts this process from cold, so it is
        // initialized here before any fence work, and the app id the fence script needs is read
        // from the manifest as LoadingScreenActivity does.
        if (DataVault.getDB() == null) {
            DataVault.init(getApplicationContext());                //Make sure data vault is initialized
            try {
                Common.APPLICATION_ID = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("APPLICATION_ID");
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Failed to load meta-data: " + e.getMessage());
            }
        }

        // Checked again after init because init can leave the database null; without a database
        // there are no fences to refresh or register.
        if (DataVault.getDB() != null) {            //Only if the databse is valid

            // A failed refresh is only logged, so the fences already stored are still erected and
            // turned on below.
            try {
                Log.e(TAG,"BACKGROUND :: Refreshing geofences...");
                DataVault.refreshGeofences(getApplicationContext(),null,false);    //Reload the fences
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fences are registered after the refresh so the system watches the newly loaded set.
            GeofenceManager gm = GeofenceManager.getSingleton(getApplicationContext());
            gm.erectGeoFences(getApplicationContext());
            gm.turnOnFences(getApplicationContext());
        }

    }
}
