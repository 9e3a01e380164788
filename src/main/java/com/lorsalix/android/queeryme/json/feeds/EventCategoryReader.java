/*
 * Loads event_categories.json into the EventCategories and EventCategoryTranslation tables in one
 * transaction. Each "categories" entry with an "id" becomes a category row, and its "translations"
 * are then stored with the category id and a language id. The success flag decides whether the
 * transaction commits. The "event_cat" listener is notified after every attempt.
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

public class EventCategoryReader extends JSONReader
{
    private static String TAG = "EventCategoryReader";

    public EventCategoryReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify);
        setFilename("event_categories.json");
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Event categories read complete.");

        try
        {
            db.mDb.beginTransaction();

            // A true result skips parsing; success stays false and nothing commits.
            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                // A missing "categories" array throws here and fails the whole feed.
                JSONArray jsonCategories = json.getJSONArray("categories");

                for (int i = 0; i < jsonCategories.length(); i++)
                {
                    JSONObject jsonCategory = jsonCategories.getJSONObject(i);

                    ContentValues category = new ContentValues();
                    // Unlike the other readers, a missing "id" does not skip the entry with
                    // continue; only the category insert is guarded, and the translation pass
                    // below still runs.
                    if (jsonCategory.has("id"))
                    {
                        category.put("id", jsonCategory.getInt("id"));
                        // No display_order is written here, unlike in the conference category
                        // feed.
                        category.put("name", jsonCategory.optString("name"));

                        db.mDb.insert("EventCategories", null, category);
                    }

                    JSONArray jsonTranslations = jsonCategory.optJSONArray("translations");
                    if (jsonTranslations != null)
                    {
                        for (int j = 0; j < jsonTranslations.length(); j++)
                        {
                            JSONObject jsonTranslation = jsonTranslations.getJSONObject(j);

                            ContentValues translation = new ContentValues();
                            // An entry must carry "id" to be stored, yet the language column comes
                            // from "language_id"; e.g. category 4 with {id 1, language_id 2, name
                            // "A"} gives row (4, 2, "A").
                            if (!jsonTranslation.has("id"))
                            {
                                continue;
                            }

                            translation.put("category_id", jsonCategory.getInt("id"));
                            // getInt throws when "language_id" is missing, which fails and rolls
                            // back the whole feed.
                            translation.put("language_id", jsonTranslation.getInt("language_id"));
                            translation.put("name", jsonTranslation.optString("name", ""));

                            db.mDb.insert("EventCategoryTranslation", null, translation);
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
            // Commits only a complete read; rows inserted before an exception are rolled back.
            if (success) db.mDb.setTransactionSuccessful();
            db.mDb.endTransaction();

            if (notify != null) {
                // Fires after failures as well as successes, with a key distinct from the
                // conference category reader's.
                notify.dataSetChanged("event_cat");
            }
        }
    }
}
