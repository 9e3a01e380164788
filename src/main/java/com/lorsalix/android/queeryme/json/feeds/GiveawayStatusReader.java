/*
 * Records whether the user won each giveaway id in the status reply for this app and user. The
 * rows go to MyGiveaways within one transaction, which commits only when the whole array is read.
 * The notifier hears "giveaway_status" either way.
 */
package com.lorsalix.android.queeryme.json.feeds;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;
import com.lorsalix.android.queeryme.json.JSONError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the giveaways the user has entered into MyGiveaways, with winner 1 for the ones won.
 * DataVault empties the table before the load.
 */
public class GiveawayStatusReader extends JSONReader
{
    private static String TAG = "GiveawayStatusReader";

    public GiveawayStatusReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify, long userID)
    {
        super(c, db, folder, notify);
        // For userID 42 the query ends in &userID=42, and the app id always comes from
        // Common.APPLICATION_ID.
        setFilename("get_giveaway_status.php?appID=" + Common.APPLICATION_ID + "&userID=" + userID);
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Giveaway status read complete.");

        try
        {
            db.mDb.beginTransaction();

            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                JSONArray jsonEntries = json.getJSONArray("giveaways");

                for (int i = 0; i < jsonEntries.length(); i++)
                {
                    JSONObject jsonEntry = jsonEntries.getJSONObject(i);

                    ContentValues cv = new ContentValues();
                    // An entry without an id has no row to write and is skipped.
                    if (!jsonEntry.has("id"))
                    {
                        continue;
                    }

                    cv.put("id", jsonEntry.getInt("id"));
                    // An entry without winner is stored as 0, meaning not won.
                    cv.put("winner", jsonEntry.optInt("winner", 0));

                    // replace keeps one row per conflicting unique key, so an id repeated in the
                    // reply ends with the last entry's winner value.
                    db.mDb.replace("MyGiveaways", null, cv);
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
                notify.dataSetChanged("giveaway_status");
            }
        }
    }
}
