/*
 * Stores a category list response, with each category's translations, in the tables of one kind
 * within a single transaction, then notifies listeners. A subclass supplies only the kind string.
 * The file name, table names and notification name all derive from it. The transaction is
 * committed only when the whole response was read, so a failure partway leaves the tables as they
 * were. The notifier is called either way.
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
 * Loads the categories of one kind (e.g. "Giveaway": giveaway_categories.json into
 * GiveawayCategories and GiveawayCategoryTranslation, notifying "giveawaycat") and their
 * translations. The catch-all row -1 that DataVault seeds before the load is kept.
 */
public abstract class CategoryReader extends JSONReader
{
    /**
     * Used as given in table names, and lowercased for the file name and the notification name.
     */
    private final String kind;

    protected CategoryReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify, String kind)
    {
        super(c, db, folder, notify);
        this.kind = kind;
        setFilename(kind.toLowerCase() + "_categories.json");
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(getClass().getSimpleName(), kind + " categories read complete.");

        try
        {
            db.mDb.beginTransaction();

            // On a server error, nothing is written, the empty transaction is ended, and the
            // notification still fires.
            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                JSONArray jsonCategories = json.getJSONArray("categories");

                for (int i = 0; i < jsonCategories.length(); i++)
                {
                    JSONObject jsonCategory = jsonCategories.getJSONObject(i);

                    ContentValues cv = new ContentValues();
                    // Entries without an id are skipped along with their translations.
                    if (!jsonCategory.has("id"))
                    {
                        continue;
                    }

                    cv.put("id", jsonCategory.getInt("id"));
                    cv.put("name", jsonCategory.optString("name"));
                    cv.put("display_order", jsonCategory.optInt("order"));

                    // SQLiteDatabase.insert returns -1 on a constraint conflict instead of
                    // throwing. A row that clashes with an existing key is therefore dropped while
                    // the load still counts as a success.
                    db.mDb.insert(kind + "Categories", null, cv);

                    JSONArray translations = jsonCategory.optJSONArray("translations");
                    if (translations != null)
                    {
                        for (int j = 0; j < translations.length(); j++)
                        {
                            JSONObject jsonTranslation = translations.getJSONObject(j);

                            ContentValues translation = new ContentValues();
                            if (!jsonTranslation.has("id"))
                            {
                                continue;
                            }

                            // Each translation row pairs the category id with the translation's
                            // own "id", which is stored as the language id.
                            translation.put("category_id", jsonCategory.getInt("id"));
                            translation.put("language_id", jsonTranslation.getInt("id"));
                            translation.put("name", jsonTranslation.optString("name", ""));

                            db.mDb.insert(kind + "CategoryTranslation", null, translation);
                        }
                    }
                }

                success = true;
            }
        }
        catch (Exception e)
        {
            Log.e(getClass().getSimpleName(), "Exception reading JSON data:" + e.getMessage());
            // A malformed entry, for example a non-integer id, aborts the whole response and rolls
            // back everything written so far.
            success = false;
        }
        finally
        {
            if (success) db.mDb.setTransactionSuccessful();
            // Without setTransactionSuccessful, endTransaction rolls back every insert of this
            // response.
            db.mDb.endTransaction();

            if (notify != null) {
                // Fires on failure as well, so a screen waiting on this data set always hears
                // back.
                notify.dataSetChanged(kind.toLowerCase() + "cat");
            }
        }
    }
}
