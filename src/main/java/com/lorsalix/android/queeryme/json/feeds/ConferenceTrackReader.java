/*
 * Loads conference_tracks.json into ConferenceTracks and ConferenceTrackTranslation in one
 * transaction. After a complete parse it records the load time in the Loaded table under category
 * "conference" and code "tracks". Each "tracks" entry needs an "id", and its translations are
 * stored as (trackID, languageID, name) rows. The success flag decides whether the transaction
 * commits. The "tracks" listener is notified after every attempt.
 */
package com.lorsalix.android.queeryme.json.feeds;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;
import com.lorsalix.android.queeryme.json.JSONError;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConferenceTrackReader extends JSONReader
{
    private static String TAG = "ConferenceTrackReader";

    public ConferenceTrackReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify);
        setFilename("conference_tracks.json");
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Conference Tracks read complete.");

        try
        {
            db.mDb.beginTransaction();

            // A true result skips parsing and the Loaded stamp; nothing commits.
            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                // A missing "tracks" array throws here and fails the feed.
                JSONArray jsonTracks = json.getJSONArray("tracks");

                for (int i = 0; i < jsonTracks.length(); i++)
                {
                    JSONObject jsonTrack = jsonTracks.getJSONObject(i);

                    ContentValues track = new ContentValues();
                    // Entries without "id" are skipped; a missing name becomes "" and a missing
                    // order 0.
                    if (!jsonTrack.has("id"))
                    {
                        continue;
                    }

                    track.put("id", jsonTrack.getInt("id"));
                    track.put("name", jsonTrack.optString("name"));
                    // Columns in these tables are camelCase (displayOrder, trackID, languageID),
                    // unlike the snake_case columns of the other feed tables.
                    track.put("displayOrder", jsonTrack.optInt("order"));

                    db.mDb.insert("ConferenceTracks", null, track);

                    // Null when "translations" is absent; e.g. {id 6, name "A", order 1,
                    // translations [{id 2, name "B"}]} gives track (6, "A", 1) and translation (6,
                    // 2, "B").
                    JSONArray jsonTranslations = jsonTrack.optJSONArray("translations");
                    if (jsonTranslations != null)
                    {
                        for (int j = 0; j < jsonTranslations.length(); j++)
                        {
                            JSONObject jsonTranslation = jsonTranslations.getJSONObject(j);

                            ContentValues translation = new ContentValues();
                            if (!jsonTranslation.has("id"))
                            {
                                continue;
                            }

                            // trackID repeats the parent track's id; the translation's "id" is the
                            // language.
                            translation.put("trackID", jsonTrack.getInt("id"));
                            translation.put("languageID", jsonTranslation.getInt("id"));
                            translation.put("name", jsonTranslation.optString("name", ""));

                            db.mDb.insert("ConferenceTrackTranslation", null, translation);
                        }
                    }
                }

                // Set before the Loaded write, so an exception there still flips success back to
                // false in the catch.
                success = true;

                // save the time stamp when this data set was loaded
                ContentValues loadedValue = new ContentValues();
                    loadedValue.put("category", "conference");
                    loadedValue.put("code", "tracks");
                    loadedValue.put("loaded_at", (new Date()).getTime());
                    // Unlike the presenter reader, this stamp is written on every successful
                    // parse; replace lets it take the place of a row that conflicts on the table's
                    // key, and loaded_at is epoch milliseconds.
                    db.mDb.replace("Loaded", null, loadedValue);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception reading JSON data:" + e.getMessage());
            success = false;
        }
        finally
        {
            // Commits only a complete read; partial inserts are rolled back.
            if (success) db.mDb.setTransactionSuccessful();
            db.mDb.endTransaction();

            if (notify != null) {
                // Fires after failed reads as well, so listeners cannot assume fresh tracks.
                notify.dataSetChanged("tracks");
            }
        }
    }
}
