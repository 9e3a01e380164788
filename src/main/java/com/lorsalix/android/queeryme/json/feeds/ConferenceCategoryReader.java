/*
 * Loads conference_categories.json into the EventCategories and EventCategoryTranslation tables,
 * the same tables EventCategoryReader fills, inside one transaction. Each entry of the
 * "categories" array becomes a category row, and each of its translations becomes a row keyed by
 * category id and language id. The success flag decides whether the transaction commits. The
 * "conference_cat" listener is notified after every attempt.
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

public class ConferenceCategoryReader extends JSONReader
{
    private static String TAG = "ConfCategoryReader";

    public ConferenceCategoryReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify);
        setFilename("conference_categories.json");
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Conference categories read complete.");

        try
        {
            db.mDb.beginTransaction();

            // A true result skips parsing; success stays false and the transaction ends without
            // committing.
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

                    ContentValues cv = new ContentValues();
                    // Only "id" is required; a missing name becomes "" and a missing or
                    // non-numeric order becomes 0.
                    if (!jsonCategory.has("id"))
                    {
                        continue;
                    }

                    cv.put("id", jsonCategory.getInt("id"));
                    cv.put("name", jsonCategory.optString("name"));
                    cv.put("display_order", jsonCategory.optInt("order"));

                    db.mDb.insert("EventCategories", null, cv);

                    // With no "translations" array this is null and the loop is skipped; e.g. {id
                    // 4, name "A", translations [{id 2, name "B"}, {name "C"}]} yields category
                    // (4, "A", 0) and one translation (4, 2, "B").
                    JSONArray jsonTranslations = jsonCategory.optJSONArray("translations");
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

                            // category_id takes the parent category's id; the translation's own
                            // "id" fills language_id.
                            translation.put("category_id", jsonCategory.getInt("id"));
                            translation.put("language_id", jsonTranslation.getInt("id"));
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
            // Commits only a complete read; partial work is rolled back.
            if (success) db.mDb.setTransactionSuccessful();
            db.mDb.endTransaction();

            if (notify != null) {
                // This key differs from the "event_cat" key EventCategoryReader sends, though both
                // write the same tables.
                notify.dataSetChanged("conference_cat");
            }
        }
    }
}
