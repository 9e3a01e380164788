/*
 * Serves as the splash screen: it reads application settings from the manifest meta-data into
 * Common, initializes DataVault, and runs LoadViewTask while a progress bar tracks the steps. The
 * task fetches the system feed and the menu icons. When the feed's generation timestamp changed,
 * it also loads cities, languages and channels. The result is kept in the shared mSuccess field.
 * On success MainActivity starts; otherwise a dialog offers to continue to MainActivity anyway or
 * to run a fresh task.
 */
package com.lorsalix.android.queeryme.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ProgressBar;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.City;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.SmartMenuItem;
import com.lorsalix.android.queeryme.drawer.DrawerIcons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoadingScreenActivity extends Activity  {

	private final String TAG = "LoadingScreenActivity";
	private ProgressBar progressBar;
	/**
	 * Written by the background task and read in onPostExecute; it reflects only the result of
	 * refreshSystem.
	 */
	protected boolean mSuccess;	
	/**
	 * Lets the inner task use the activity as the Context for shared preferences.
	 */
	protected Activity me = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Runs before DataVault.init and the loading task. If the manifest has no meta-data,
		// bundle is null and the resulting NullPointerException is only logged, leaving Common's
		// fields as they were.
		try {
	        ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
	        Bundle bundle = ai.metaData;
			Common.APPLICATION_ID = bundle.getInt("APPLICATION_ID");			
			Common.APPLICATION = bundle.getString("APPLICATION");
			Common.PUBLISHER = bundle.getString("PUBLISHER");
			Common.PUBLISHER_URL = bundle.getString("PUBLISHER_URL");
			Common.GOOGLE_PROJECT_ID = bundle.getString("GOOGLE_PROJECT_ID");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG,"Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		} 
		
		// Initialize the Data Vault
		DataVault.init(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

		ActionBar ab = getActionBar();
		if (ab != null) ab.hide();

		progressBar = (ProgressBar) findViewById(R.id.splashProgress);

        LoadViewTask t = new LoadViewTask();
        t.setContext(this);
        t.execute();
    }

    private class LoadViewTask extends AsyncTask<Void, Integer, Void> {

        private Context c;

        public void setContext(Context c) {
            this.c = c;
        }

        protected void onPreExecute() {
        }
        protected Void doInBackground(Void... params) {
            mSuccess = true;

            // The timestamp is taken before the reset and refresh, so a changed value shows the
            // system feed produced new data that needs the extra city, language and channel loads.
            long oldgentime = DataVault.getGenTimestamp();
            DataVault.softReset();
            // A system feed that could not be read (offline) fails the load.
            mSuccess = DataVault.refreshSystem(c, null, false);
            List<SmartMenuItem> smi = DataVault.getSmartMenuItems();
            long gentime = DataVault.getGenTimestamp();
            // The step count is one per menu icon, plus three when the timestamp changed, raised
            // from zero to one so the division cannot be by zero. For example, 5 icons with a
            // changed timestamp give num 8 and step 12: the icons reach 60, cities 72, languages
            // and channels 84, then the final 100. With no change, step is 20 and the icons alone
            // reach 100.
            int num = smi.size();
            if (gentime != oldgentime)
                num+=3;
            if (num == 0)
                num = 1;
            int step = 100 / num;

            int progress = 0;

            // Load the icons
            DrawerIcons.icons = new ArrayList<>();
            try {
                for (SmartMenuItem mi : smi) {
                    DataVault.loadIcon(mi);
                    progress += step;
                    publishProgress(progress);
                }
                DataVault.loadIcons();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (gentime != oldgentime) {
                // Resets the datavault to by ready to refresh the data
                DataVault.reset();

                // Load the cities
                DataVault.refreshCities(c, null, false, false);
                progress += step;
                publishProgress(progress);

                // Check if we already had a city
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(me);
                String currentCity = prefs.getString("current_city", "Unknown");
                City city;
                // With no stored city, the only city is picked when exactly one exists. Otherwise,
                // or when the stored name is no longer found, a new City is used. Its name is then
                // written back as the current city.
                if (currentCity.equals("Unknown")) {
                    if (DataVault.getNumCities() == 1)
                        city = DataVault.getFirstCity();
                    else
                        city = new City();
                } else {
                    city = DataVault.getCity(currentCity);
                    if (city == null)
                        city = new City();
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("current_city", city.getName());
                editor.apply();

                // Load languages and channels
                DataVault.refreshLanguages(c, null, false);
                DataVault.refreshChannels(c, null, false);
                progress += step;
                publishProgress(progress);
            }

            // Set the language
            DataVault.setLanguage();
            publishProgress(100);

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread, so the progress bar can be updated here but not from
            // doInBackground.
            progressBar.setProgress(values[0]);
        }

        protected void onPostExecute(Void result) {

            // mSuccess is cleared when the system feed could not be read.
            if (mSuccess == false) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        LoadingScreenActivity.this);
                // set title
                alertDialogBuilder.setTitle("Connection Error");
                // set dialog message
                alertDialogBuilder
                        .setMessage(
                                "It looks like your device is not online; this app requires an internet connection.")
                        .setCancelable(false)

                        .setPositiveButton("Continue anyway",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                        // Continuing starts MainActivity even though the system
                                        // feed was not read.
                                        Intent myIntent = new Intent(
                                                LoadingScreenActivity.this,
                                                MainActivity.class);

                                        startActivity(myIntent);
                                    }
                                }).setNegativeButton("Tap to retry",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // A new task instance is needed because an AsyncTask can be
                                // executed only once.
                                LoadViewTask t = new LoadViewTask();
                                t.setContext(LoadingScreenActivity.this);
                                t.execute();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            } else {
                startActivity(new Intent(getBaseContext(), MainActivity.class));
            }
        }
    }
}
