/*
 * Fills Giveaway and GiveawayCategoryMap from the city's giveaway feed. Each giveaway row is
 * inserted first, followed by one map row for every category id listed under it, all within one
 * transaction. The transaction commits only if the whole array parses; otherwise every row from
 * this reply is rolled back. The notifier hears "giveaways" in both cases.
 */
package com.lorsalix.android.queeryme.json.feeds;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;
import com.lorsalix.android.queeryme.json.JSONError;
import com.lorsalix.android.queeryme.user.CityManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the giveaways of the current city and their category links. Flight dates are kept as
 * 'yyyy-MM-dd' text, which DataVault compares with date('now').
 */
public class GiveawayReader extends JSONReader
{
    private static String TAG = "GiveawayReader";

    /**
     * The file name is built from the current city code, for example giveaways_1.json.
     */
    public GiveawayReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify);
        // The city code is read when the reader is built, so a reader made before the city changes
        // still fetches the old city's file.
        setFilename("giveaways_" + CityManager.getCityCode(c) + ".json");
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Giveaways read complete.");

        try
        {
            db.mDb.beginTransaction();

            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                JSONArray jsonGiveaways = json.getJSONArray("giveaways");

                for (int i = 0; i < jsonGiveaways.length(); i++)
                {
                    JSONObject jsonGiveaway = jsonGiveaways.getJSONObject(i);

                    ContentValues cv = new ContentValues();
                    // Entries without an id are skipped, because their categories could not be
                    // linked to them.
                    if (!jsonGiveaway.has("id"))
                    {
                        continue;
                    }

                    int id = jsonGiveaway.getInt("id");
                    cv.put("id", id);
                    // Every missing text field is stored as an empty string rather than NULL, and
                    // a missing product_id is stored as 0.
                    cv.put("city_id", jsonGiveaway.optString("city_id"));
                    cv.put("flight_begin", jsonGiveaway.optString("flight_begin"));
                    cv.put("flight_end", jsonGiveaway.optString("flight_end"));
                    cv.put("image_url", jsonGiveaway.optString("image_url"));
                    cv.put("link", jsonGiveaway.optString("link"));
                    cv.put("local_offer", jsonGiveaway.optString("local_offer"));
                    cv.put("name", jsonGiveaway.optString("name"));
                    cv.put("offer", jsonGiveaway.optString("offer"));
                    cv.put("product_id", jsonGiveaway.optInt("product_id"));
                    cv.put("synopsis", jsonGiveaway.optString("synopsis"));

                    // If the table rejects the row, insert returns -1 instead of throwing, and the
                    // category rows for this id are still inserted.
                    db.mDb.insert("Giveaway", null, cv);

                    JSONArray categories = jsonGiveaway.optJSONArray("categories");
                    if (categories != null)
                    {
                        for (int j = 0; j < categories.length(); j++)
                        {
                            ContentValues map = new ContentValues();
                            map.put("giveaway_id", id);
                            // categories holds bare ids, so [4, 9] gives the rows (id, 4) and (id,
                            // 9). An element that is not a number makes getInt throw, which rolls
                            // back the whole reply.
                            map.put("category_id", categories.getInt(j));

                            db.mDb.insert("GiveawayCategoryMap", null, map);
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
                notify.dataSetChanged("giveaways");
            }
        }
    }
}
