/*
 * Wipes all stored app data on a background thread while the loading layout is on screen, then
 * starts LoadingScreenActivity, which rebuilds the data from scratch.
 */
package com.lorsalix.android.queeryme.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;

public class ClearDataActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // The task needs a Context both for DataVault.resetAll and for starting the next activity,
        // so it is set before execute.
        ClearDataTask t = new ClearDataTask();
        t.setContext(this);
        t.execute();
    }

    private class ClearDataTask extends AsyncTask<Void, Integer, Void> {

        private Context c;

        public void setContext(Context c) {
            this.c = c;
        }

        @Override
        protected Void doInBackground(Void... params) {
            DataVault.resetAll(c);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Intent myIntent = new Intent(c, LoadingScreenActivity.class);
            c.startActivity(myIntent);
        }
    }
}
