/*
 * Writes every event of a server response, together with its categories, forms, tracks, presenters
 * and files, into the local tables in one transaction, then notifies "events". The constructor
 * only records the script name and code, and all the work happens in dataReceived once the
 * response arrives. The commit happens only when the whole response was read. Because the Loaded
 * entry is written inside the same transaction, a failed read never marks the data set as loaded.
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

/**
 * Reads events from a server script (events of a type, a hub's events or one event) with their
 * categories, forms, tracks, presenters and files. When a code is given, the load time is recorded
 * under events/code.
 */
public class EventReader extends JSONReader
{
    private static String TAG = "EventReader";

    /**
     * When null, no Loaded row is written.
     */
    private String code;

    public EventReader(Context c, Database db, String folder, String script, String code, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify);
        this.code = code;
        // The script name serves as the file name requested from the server.
        setFilename(script);
        Log.d(TAG, "Reading:" + getFilename());
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Events read complete.");

        try
        {
            db.mDb.beginTransaction();

            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                JSONArray jsonEvents = json.getJSONArray("events");

                for (int i = 0; i < jsonEvents.length(); i++)
                {
                    JSONObject jsonEvent = jsonEvents.getJSONObject(i);

                    // An event without an id is skipped together with all of its nested lists.
                    if (!jsonEvent.has("id"))
                    {
                        continue;
                    }
                    int id = jsonEvent.getInt("id");

                    ContentValues event = new ContentValues();
                    event.put("id", id);
                    // A missing type becomes "event". Missing numbers become 0 and missing strings
                    // become "", since optInt and optString default to those.
                    event.put("type", jsonEvent.optString("type", "event"));
                    event.put("publisher_id", jsonEvent.optInt("publisher_id"));
                    event.put("publisher_name", jsonEvent.optString("publisher_name"));
                    event.put("hub_id", jsonEvent.optInt("hub_id"));
                    event.put("app_id", jsonEvent.optInt("app_id"));
                    event.put("app_link", jsonEvent.optInt("app_link"));
                    event.put("movie_id", jsonEvent.optInt("movie_id"));
                    event.put("photo", jsonEvent.optString("photo"));
                    event.put("title", jsonEvent.optString("title"));
                    event.put("synopsis", jsonEvent.optString("synopsis"));
                    // Some JSON keys differ from the column names: "desc" is stored as
                    // description, and "lat" and "lon" as latitude and longitude.
                    event.put("description", jsonEvent.optString("desc"));
                    event.put("business_id", jsonEvent.optInt("business_id"));
                    event.put("business_name", jsonEvent.optString("business_name"));
                    event.put("location", jsonEvent.optString("location"));
                    event.put("where_at", jsonEvent.optString("where_at"));
                    event.put("latitude", jsonEvent.optDouble("lat", 0));
                    event.put("longitude", jsonEvent.optDouble("lon", 0));
                    event.put("repeat", jsonEvent.optString("repeat"));
                    event.put("map_id", jsonEvent.optInt("map_id"));
                    event.put("map_pin_id", jsonEvent.optInt("map_pin_id"));
                    event.put("ticket_url", jsonEvent.optString("ticket_url"));
                    event.put("showclix_id", jsonEvent.optString("showclix_id"));
                    event.put("facebook_id", jsonEvent.optString("facebook_id"));
                    event.put("event_url", jsonEvent.optString("event_url"));
                    // Unix seconds, as the queries compare them with the time in seconds.
                    event.put("begin_timestamp", jsonEvent.optLong("begin_timestamp"));
                    event.put("end_timestamp", jsonEvent.optLong("end_timestamp"));
                    event.put("all_day_event", jsonEvent.optInt("all_day_event"));
                    // An absent fence radius is stored as 0.
                    event.put("geo_fence_meters", jsonEvent.optDouble("geo_fence_meters", 0));
                    event.put("geo_fence_notify_users", jsonEvent.optInt("geo_fence_notify_users"));
                    event.put("geo_fence_hello", jsonEvent.optString("geo_fence_hello"));
                    event.put("geo_fence_goodbye", jsonEvent.optString("geo_fence_goodbye"));

                    // Replace, as the reload after 24 hours does not clear the table first.
                    db.mDb.replace("Events", null, event);

                    // Categories arrive as plain integer ids, not as objects.
                    JSONArray jsonCategories = jsonEvent.optJSONArray("categories");
                    if (jsonCategories != null)
                    {
                        for (int j = 0; j < jsonCategories.length(); j++)
                        {
                            ContentValues category = new ContentValues();
                            category.put("event_id", id);
                            // getInt throws on a non-numeric entry. That exception lands in the
                            // catch and rolls back the entire response, not just this event.
                            category.put("category_id", jsonCategories.getInt(j));
                            db.mDb.replace("EventsCategories", null, category);
                        }
                    }

                    // EventForms has no key, so the event's old rows go first.
                    db.mDb.delete("EventForms", "event_id = ?", new String[]{"" + id});
                    JSONArray jsonForms = jsonEvent.optJSONArray("forms");
                    if (jsonForms != null)
                    {
                        for (int j = 0; j < jsonForms.length(); j++)
                        {
                            JSONObject jsonForm = jsonForms.getJSONObject(j);
                            ContentValues form = new ContentValues();
                            form.put("event_id", id);
                            // A form without an id makes getInt throw, which also aborts the whole
                            // load.
                            form.put("form_id", jsonForm.getInt("id"));
                            form.put("title", jsonForm.optString("title"));
                            form.put("link_text", jsonForm.optString("link_text"));
                            db.mDb.insert("EventForms", null, form);
                        }
                    }

                    // Tracks, presenters and files are replaced row by row. Nothing deletes the
                    // event's earlier rows for them first, unlike forms.
                    JSONArray jsonTracks = jsonEvent.optJSONArray("tracks");
                    if (jsonTracks != null)
                    {
                        for (int j = 0; j < jsonTracks.length(); j++)
                        {
                            JSONObject jsonTrack = jsonTracks.getJSONObject(j);
                            ContentValues track = new ContentValues();
                            track.put("event_id", id);
                            track.put("track_id", jsonTrack.getInt("id"));
                            track.put("name", jsonTrack.optString("name"));
                            db.mDb.replace("EventTracks", null, track);
                        }
                    }

                    JSONArray jsonPresenters = jsonEvent.optJSONArray("presenters");
                    if (jsonPresenters != null)
                    {
                        for (int j = 0; j < jsonPresenters.length(); j++)
                        {
                            JSONObject jsonPresenter = jsonPresenters.getJSONObject(j);
                            ContentValues presenter = new ContentValues();
                            presenter.put("event_id", id);
                            presenter.put("presenter_id", jsonPresenter.getInt("id"));
                            presenter.put("first_name", jsonPresenter.optString("first_name"));
                            presenter.put("last_name", jsonPresenter.optString("last_name"));
                            // The presenter's "photo" value is stored in the has_photo column.
                            presenter.put("has_photo", jsonPresenter.optString("photo"));
                            db.mDb.replace("EventPresenters", null, presenter);
                        }
                    }

                    JSONArray jsonFiles = jsonEvent.optJSONArray("files");
                    if (jsonFiles != null)
                    {
                        for (int j = 0; j < jsonFiles.length(); j++)
                        {
                            JSONObject jsonFile = jsonFiles.getJSONObject(j);
                            ContentValues file = new ContentValues();
                            file.put("event_id", id);
                            file.put("file_id", jsonFile.getInt("id"));
                            file.put("name", jsonFile.optString("name"));
                            db.mDb.replace("EventFiles", null, file);
                        }
                    }
                }

                success = true;

                // save the time stamp when this data set was loaded; a single event has no code
                if (code != null)
                {
                    ContentValues loadedValue = new ContentValues();
                    loadedValue.put("category", "events");
                    loadedValue.put("code", code);
                    // loaded_at is in milliseconds from Date.getTime, unlike the event timestamps,
                    // which are in seconds.
                    loadedValue.put("loaded_at", (new Date()).getTime());
                    // Part of the same transaction, so it is committed only together with the
                    // events.
                    db.mDb.replace("Loaded", null, loadedValue);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception reading JSON data:" + e.getMessage());
            // Any exception, including a missing "events" array, rolls back everything written for
            // this response.
            success = false;
        }
        finally
        {
            if (success) db.mDb.setTransactionSuccessful();
            // Without setTransactionSuccessful, endTransaction discards every row written here,
            // the Loaded entry included.
            db.mDb.endTransaction();

            if (notify != null) {
                // Sent on failure as well, so listeners always learn that the load has finished.
                notify.dataSetChanged("events");
            }
        }
    }
}
