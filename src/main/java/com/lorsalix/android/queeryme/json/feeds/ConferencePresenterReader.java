/*
 * Fetches presenters through a get_presenters.php query and stores them in ConferencePresenters
 * and ConferencePresenterEvents within one transaction. One constructor requests every presenter
 * for a language; the other requests one presenter and sets the single flag. dataReceived writes
 * each presenter and its events with replace, so a reload overwrites rows that conflict on the
 * table's key. After a full-set load it records the load time in the Loaded table. The
 * "presenters" listener is notified after every attempt.
 */
package com.lorsalix.android.queeryme.json.feeds;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;
import com.lorsalix.android.queeryme.json.JSONError;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConferencePresenterReader extends JSONReader
{
    private static String TAG = "ConfPresenterReader";
    /**
     * Set only by the one-presenter constructor; dataReceived reads it to decide whether the
     * Loaded row is written.
     */
    private boolean single = false;

    public ConferencePresenterReader(Context c, Database db, String folder, int languageID, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify);
        // With languageID 2 the query becomes "get_presenters.php?appID=" followed by
        // Common.APPLICATION_ID and "&languageID=2".
        setFilename("get_presenters.php?appID=" + Common.APPLICATION_ID + "&languageID=" + languageID);
        Log.d(TAG, "Reading:" + getFilename());
    }

    /**
     * Parameter order differs from the other constructor, with notify before the ids; presenterID
     * 15 and languageID 2 give "...&presenterID=15&languageID=2".
     */
    public ConferencePresenterReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify, int languageID, int presenterID)
    {
        super(c, db, folder, notify);
        single = true;
        setFilename("get_presenters.php?appID=" + Common.APPLICATION_ID + "&presenterID=" + presenterID + "&languageID=" + languageID);
        Log.d(TAG, "Reading:" + getFilename());
    }


    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Conference Presenters read complete.");

        try
        {
            db.mDb.beginTransaction();

            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                // A missing "presenters" array throws here, failing the read before any row is
                // written.
                JSONArray jsonPresenters = json.getJSONArray("presenters");

                for (int i = 0; i < jsonPresenters.length(); i++)
                {
                    JSONObject jsonPresenter = jsonPresenters.getJSONObject(i);

                    ContentValues presenter = new ContentValues();
                    if (!jsonPresenter.has("id"))
                    {
                        continue;
                    }

                    // Only "id" is required; each text field falls back to "" through optString,
                    // and the "photo" value fills the fragment_photo column.
                    presenter.put("id", jsonPresenter.getInt("id"));
                    presenter.put("firstname", jsonPresenter.optString("first_name"));
                    presenter.put("lastname", jsonPresenter.optString("last_name"));
                    presenter.put("affiliation", jsonPresenter.optString("affiliation"));
                    presenter.put("bio", jsonPresenter.optString("bio"));
                    presenter.put("fragment_photo", jsonPresenter.optString("photo"));
                    presenter.put("title", jsonPresenter.optString("title"));

                    // replace rather than insert, so a presenter already stored under the same key
                    // is overwritten instead of rejected, which lets the single-presenter request
                    // refresh one row.
                    db.mDb.replace("ConferencePresenters", null, presenter);

                    JSONArray jsonEvents = jsonPresenter.optJSONArray("events");
                    if (jsonEvents != null)
                    {
                        for (int j = 0; j < jsonEvents.length(); j++)
                        {
                            JSONObject jsonEvent = jsonEvents.getJSONObject(j);

                            ContentValues event = new ContentValues();
                            if (!jsonEvent.has("id"))
                            {
                                continue;
                            }

                            // Each event row pairs the parent presenter's id with the event's id;
                            // missing timestamps become 0, so presenter 4 with event {id 9, title
                            // "T", begin_timestamp 100} gives (4, 9, "T", 100, 0).
                            event.put("presenter_id", jsonPresenter.getInt("id"));
                            event.put("event_id", jsonEvent.getInt("id"));
                            event.put("title", jsonEvent.optString("title"));
                            event.put("begin_timestamp", jsonEvent.optLong("begin_timestamp"));
                            event.put("end_timestamp", jsonEvent.optLong("end_timestamp"));

                            db.mDb.replace("ConferencePresenterEvents", null, event);
                        }
                    }
                }

                // success is set before the Loaded write; if that write throws, the catch resets
                // it to false and nothing commits.
                success = true;

                // save the time stamp when this data set was loaded
                ContentValues loadedValue = new ContentValues();
                    loadedValue.put("category", "conference");
                    loadedValue.put("code", "presenters");
                    // loaded_at is milliseconds since the epoch, taken when the feed is parsed.
                    loadedValue.put("loaded_at", (new Date()).getTime());
                    // A single presenter is not the whole set.
                    if (!single) db.mDb.replace("Loaded", null, loadedValue);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception reading JSON data:" + e.getMessage());
            success = false;
        }
        finally
        {
            // Committed only when the whole feed was read, so presenters read before a failure
            // are rolled back and no Loaded row is written.
            if (success) db.mDb.setTransactionSuccessful();
            db.mDb.endTransaction();

            if (notify != null) {
                // Sent after failures too, and for single-presenter reads as well as full loads.
                notify.dataSetChanged("presenters");
            }
        }
    }
}
