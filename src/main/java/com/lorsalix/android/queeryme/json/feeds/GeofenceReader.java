/*
 * Writes the geofence list from the configured script into the Geofences table, one row per fence
 * that has an id. The writes share one transaction, which commits only when the whole list was
 * read, and the notifier hears "geofences" whether or not it committed.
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

/**
 * Loads the current geofences. The table is never cleared, so each fence replaces its old row.
 */
public class GeofenceReader extends JSONReader
{
    private static String TAG = "GeofenceReader";

    public GeofenceReader(Context c, Database db, String folder, String script, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify);
        // The script name is used exactly as the caller passes it, so any query parameters must
        // already be part of it.
        setFilename(script);
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Geofence read complete.");

        try
        {
            db.mDb.beginTransaction();

            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                JSONArray jsonFences = json.getJSONArray("geofences");

                for (int i = 0; i < jsonFences.length(); i++)
                {
                    JSONObject jsonFence = jsonFences.getJSONObject(i);

                    if (!jsonFence.has("id")) {
                        continue;
                    }

                    ContentValues cv = new ContentValues();
                    // The id is read as text, so a numeric id such as 12 is stored as "12".
                    cv.put("id", jsonFence.getString("id"));
                    cv.put("name", jsonFence.optString("name"));
                    // A missing begin or end becomes 0, and a missing meters, lat or lon becomes
                    // 0.0, so a fence with no centre sits at latitude 0, longitude 0.
                    cv.put("begin", jsonFence.optLong("begin"));
                    cv.put("end", jsonFence.optLong("end"));
                    cv.put("meters", jsonFence.optDouble("meters", 0));
                    cv.put("lat", jsonFence.optDouble("lat", 0));
                    cv.put("lon", jsonFence.optDouble("lon", 0));
                    // A missing message stays NULL, so no notification is posted for it.
                    cv.put("hello", jsonFence.optString("hello", null));
                    cv.put("goodbye", jsonFence.optString("goodbye", null));
                    cv.put("action", jsonFence.optString("action"));
                    cv.put("url", jsonFence.optString("url"));
                    // replace deletes any row that conflicts on a unique column and then inserts.
                    // A fence listed twice in one reply therefore ends with the values of the
                    // later entry.
                    db.mDb.replace("Geofences", null, cv);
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
            if (success) db.mDb.setTransactionSuccessful();
            db.mDb.endTransaction();

            if (notify != null) {
                notify.dataSetChanged("geofences");
            }
        }
    }
}
