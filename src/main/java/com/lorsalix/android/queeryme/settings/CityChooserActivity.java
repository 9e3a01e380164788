/*
 * Shows the list of cities, each with a checkbox, and saves the city the user picks. The stored
 * "current_city" preference is passed to CityChooserAdapter so it can pre-check the matching row.
 * When a checkbox changes, the adapter calls cityChosen, which writes the preference, notifies
 * CityManager and closes the screen. Row clicks reach onItemClick, but that only logs.
 */
package com.lorsalix.android.queeryme.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.user.CityManager;

public class CityChooserActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "CityChooserActivity";
    private SharedPreferences prefs;
    private CityChooserAdapter adapter;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_chooser);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String title = DataVault.translateString("Cities");
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Falls back to "All Cities" when no city has been saved yet.
        String currentCity = prefs.getString("current_city", "All Cities");
        adapter = new CityChooserAdapter(this, currentCity);
        list = (ListView) findViewById(R.id.city_list);
        list.setAdapter(adapter);
        // Fast scroll takes its letter labels and jump targets from the adapter's SectionIndexer
        // methods.
        list.setFastScrollEnabled(true);
        list.setOnItemClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar up arrow enabled above arrives as android.R.id.home and simply finishes this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Logging only; the selection is acted on through checkbox changes in the adapter, not
        // here.
        String city = adapter.getItem(position);
        Log.e(TAG, "Selected:"+city);
    }

    public void cityChosen(String city) {
        Log.e(TAG, "Selected:"+city);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the new value is already readable during cityChanged below.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("current_city", city);
        editor.apply();

        CityManager cm = CityManager.getSingleton(this);
        cm.cityChanged(this);

        finish();
    }
}
