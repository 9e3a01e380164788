/*
 * Loads the cities.json feed into the Cities table within a single transaction. dataReceived lets
 * JSONError screen the response, then maps each entry of the "cities" array to one row. It commits
 * only when every entry was processed without an exception. The "cities" listener is notified
 * after every attempt.
 */
package com.lorsalix.android.queeryme.json.feeds;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;
import com.lorsalix.android.queeryme.json.JSONError;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityReader extends JSONReader
{
    private static String TAG = "CityReader";

    public CityReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify);
        setFilename("cities.json");
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Cities read complete.");

        try
        {
            db.mDb.beginTransaction();

            // A true result skips parsing and leaves success false, so nothing is committed.
            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                // A missing or non-array "cities" value throws here and fails the feed.
                JSONArray jsonCities = json.getJSONArray("cities");

                for (int i = 0; i < jsonCities.length(); i++)
                {
                    JSONObject jsonCity = jsonCities.getJSONObject(i);

                    ContentValues cv = new ContentValues();
                    // Both "id" and "name" are required; an entry missing either is skipped
                    // without failing the feed.
                    if (!jsonCity.has("id") || !jsonCity.has("name"))
                    {
                        continue;
                    }

                    cv.put("id", jsonCity.getInt("id"));
                    cv.put("name", jsonCity.getString("name"));
                    // Other fields fall back to defaults: "loc" to "", and "lat", "lon" and "zoom"
                    // to 0, so {id 5, name "A"} is stored as (5, "A", "", 0.0, 0.0, 0.0).
                    cv.put("country_region", jsonCity.optString("loc", ""));
                    cv.put("latitude", jsonCity.optDouble("lat", 0));
                    cv.put("longitude", jsonCity.optDouble("lon", 0));
                    cv.put("map_zoom", jsonCity.optDouble("zoom", 0));

                    db.mDb.insert("Cities", null, cv);
                }

                success = true;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception reading JSON data:" + e.getMessage());
            success = false;
        }
        finally
        {
            // Commits only a complete read; rows inserted before an exception are rolled back.
            if (success) db.mDb.setTransactionSuccessful();
            db.mDb.endTransaction();

            // Called on failure too, so listeners may find the table unchanged.
            if (notify != null) {
                notify.dataSetChanged("cities");
            }
        }
    }
}
