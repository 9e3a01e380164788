/*
 * Loads the channels.json feed into the Channels and ChannelTranslation tables inside one database
 * transaction. The overridden dataReceived first lets JSONError check the response, then walks the
 * "channels" array, writing one row per channel and one row per nested translation. The success
 * flag decides whether the transaction commits. The "channels" listener is notified after every
 * attempt, failed or not.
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

public class ChannelReader extends JSONReader
{
    private static String TAG = "ChannelReader";

    /**
     * Only fixes the feed name to channels.json; everything else comes from the JSONReader
     * constructor.
     */
    public ChannelReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify);
        setFilename("channels.json");
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Channel read complete.");

        try
        {
            db.mDb.beginTransaction();

            // A true result marks the read failed and skips all parsing, but the transaction
            // opened above is still ended in finally.
            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                // getJSONArray throws when "channels" is absent or not an array, which lands in
                // the catch and fails the whole feed.
                JSONArray jsonChannels = json.getJSONArray("channels");

                for (int i = 0; i < jsonChannels.length(); i++)
                {
                    JSONObject jsonChannel = jsonChannels.getJSONObject(i);

                    ContentValues cv = new ContentValues();
                    // Entries lacking "id" or "name" are dropped silently; the remaining channels
                    // still load.
                    if (!jsonChannel.has("id") || !jsonChannel.has("name")) {
                        continue;
                    }

                    cv.put("id", jsonChannel.getInt("id"));
                    cv.put("name", jsonChannel.getString("name"));
                    // optInt yields 0 when "order" is missing or not numeric, so such channels get
                    // display_order 0.
                    cv.put("display_order", jsonChannel.optInt("order"));

                    db.mDb.insert("Channels", null, cv);

                    // optJSONArray returns null when "translations" is absent, skipping this loop;
                    // e.g. {id 3, name "A", order 2, translations [{id 1, name "B"}, {name "C"}]}
                    // gives Channels row (3, "A", 2) and one ChannelTranslation row (3, 1, "B").
                    JSONArray translations = jsonChannel.optJSONArray("translations");
                    if (translations != null)
                    {
                        for (int j = 0; j < translations.length(); j++)
                        {
                            JSONObject translationField = translations.getJSONObject(j);

                            ContentValues translation = new ContentValues();
                            if (!translationField.has("id")) {
                                continue;
                            }

                            // channel_id repeats the parent channel's id, linking each translation
                            // back to its channel; a missing name is stored as "".
                            translation.put("channel_id", jsonChannel.getInt("id"));
                            translation.put("language_id", translationField.getInt("id"));
                            translation.put("name", translationField.optString("name"));

                            db.mDb.insert("ChannelTranslation", null, translation);
                        }
                    }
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
            // Committed only when the whole feed was read, so a failure rolls back its rows.
            if (success) db.mDb.setTransactionSuccessful();
            db.mDb.endTransaction();

            // The listener hears "channels" after failures as well as successes, so the call alone
            // does not mean new rows were committed.
            if (notify != null) {
                notify.dataSetChanged("channels");
            }
        }
    }
}
