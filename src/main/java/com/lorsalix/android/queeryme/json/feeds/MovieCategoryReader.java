/*
 * Parses the movie-category feed into the MovieCategories and MovieCategoryTranslation tables
 * inside one database transaction, and skips any entry that has no id. The batch is committed only
 * when the JSON carries no generic error and parsing ends without an exception. Otherwise every
 * row written in this call is rolled back. When a notifier was supplied, listeners for "movie_cat"
 * are told afterwards in both cases.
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
 * Loads the movie categories and their translations. Every category starts as not loaded, so its
 * movies are fetched when it is first shown.
 */
public class MovieCategoryReader extends JSONReader
{
    private static String TAG = "MovieCategoryReader";

    /**
     * Points the reader at the static movie_categories.json file, so this reader takes no language
     * or paging arguments.
     */
    public MovieCategoryReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify);
        setFilename("movie_categories.json");
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Movie Categories read complete.");

        try
        {
            // Opened before the error check so that the finally block, which ends the transaction
            // whatever happens, has one to end.
            db.mDb.beginTransaction();

            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                JSONArray jsonCategories = json.getJSONArray("categories");

                for (int i = 0; i < jsonCategories.length(); i++)
                {
                    JSONObject jsonCategory = jsonCategories.getJSONObject(i);

                    if (!jsonCategory.has("id"))
                    {
                        continue;
                    }

                    ContentValues category = new ContentValues();
                    category.put("id", jsonCategory.getInt("id"));
                    category.put("name", jsonCategory.optString("name"));
                    // Replace overwrites any earlier row with this id, so a reload resets loaded
                    // to 0 and MovieReader has to fetch that category's movies again.
                    category.put("loaded", 0);
                    db.mDb.replace("MovieCategories", null, category);

                    JSONArray jsonTranslations = jsonCategory.optJSONArray("translations");
                    if (jsonTranslations != null)
                    {
                        for (int j = 0; j < jsonTranslations.length(); j++)
                        {
                            JSONObject jsonTranslation = jsonTranslations.getJSONObject(j);

                            if (!jsonTranslation.has("id"))
                            {
                                continue;
                            }

                            ContentValues translation = new ContentValues();
                            // The parent category id is reused as the foreign key, and the
                            // translation's own id is stored as its language. Translations are
                            // added with insert, not replace.
                            translation.put("category_id", jsonCategory.getInt("id"));
                            translation.put("language_id", jsonTranslation.getInt("id"));
                            translation.put("name", jsonTranslation.optString("name"));
                            db.mDb.insert("MovieCategoryTranslation", null, translation);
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
            // Without setTransactionSuccessful, endTransaction discards every row written above,
            // so a generic error or a single malformed entry leaves the tables as they were.
            if (success) db.mDb.setTransactionSuccessful();
            db.mDb.endTransaction();

            if (notify != null) {
                notify.dataSetChanged("movie_cat");
            }
        }
    }
}
