/*
 * Parses the static sponsors.json feed into Sponsors, SponsorTranslation and SponsorCategoryMap
 * within one transaction. Each sponsor row is written first. Its id is then reused as the foreign
 * key for its translations and for one map row per category id in its categories array. All three
 * tables are written with insert rather than replace. A generic error or any exception rolls back
 * every row, and "sponsors" listeners are notified afterwards in both cases.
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
 * Loads the sponsors with their translations and category links.
 */
public class SponsorReader extends JSONReader
{
    private static String TAG = "SponsorReader";

    /**
     * Uses the fixed sponsors.json file, so no language or paging arguments are needed. Languages
     * arrive inside each sponsor's translations instead.
     */
    public SponsorReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify);
        setFilename("sponsors.json");
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Sponsors read complete.");

        try
        {
            db.mDb.beginTransaction();

            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                JSONArray jsonSponsors = json.getJSONArray("sponsors");

                for (int i = 0; i < jsonSponsors.length(); i++)
                {
                    JSONObject jsonSponsor = jsonSponsors.getJSONObject(i);

                    ContentValues cv = new ContentValues();
                    // A sponsor without an id is skipped with its translations and category links,
                    // since both need the id as a key.
                    if (!jsonSponsor.has("id"))
                    {
                        continue;
                    }

                    int id = jsonSponsor.getInt("id");
                    cv.put("id", id);
                    // alpha is stored as given, with no fallback to the name, so a sponsor without
                    // alpha gets an empty string.
                    cv.put("alpha", jsonSponsor.optString("alpha"));
                    cv.put("name", jsonSponsor.optString("name"));
                    // "1" marks a sponsor with a logo.
                    cv.put("photo", jsonSponsor.optString("photo"));
                    cv.put("summary", jsonSponsor.optString("summary"));
                    cv.put("url", jsonSponsor.optString("url"));

                    db.mDb.insert("Sponsors", null, cv);

                    JSONArray translations = jsonSponsor.optJSONArray("translations");
                    if (translations != null)
                    {
                        for (int j = 0; j < translations.length(); j++)
                        {
                            JSONObject jsonTranslation = translations.getJSONObject(j);

                            ContentValues translation = new ContentValues();
                            // A translation without an id is skipped. For the others, the id is
                            // stored as language_id.
                            if (!jsonTranslation.has("id"))
                            {
                                continue;
                            }

                            translation.put("sponsor_id", id);
                            translation.put("language_id", jsonTranslation.getInt("id"));
                            // A missing name or summary becomes an empty string, the same result
                            // optString gives without the explicit fallback.
                            translation.put("name", jsonTranslation.optString("name", ""));
                            translation.put("summary", jsonTranslation.optString("summary", ""));

                            db.mDb.insert("SponsorTranslation", null, translation);
                        }
                    }

                    JSONArray categories = jsonSponsor.optJSONArray("categories");
                    if (categories != null)
                    {
                        for (int j = 0; j < categories.length(); j++)
                        {
                            ContentValues map = new ContentValues();
                            map.put("sponsor_id", id);
                            // categories is a plain array of numbers, so [3, 8] yields two map
                            // rows, (id, 3) and (id, 8). A non-numeric entry makes getInt throw
                            // and rolls back the whole feed.
                            map.put("category_id", categories.getInt(j));

                            db.mDb.insert("SponsorCategoryMap", null, map);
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
            if (success) db.mDb.setTransactionSuccessful();
            db.mDb.endTransaction();

            if (notify != null) {
                notify.dataSetChanged("sponsors");
            }
        }
    }
}
