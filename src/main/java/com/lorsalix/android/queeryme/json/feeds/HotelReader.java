/*
 * Reads hotels.json into Hotels, one row per hotel that has an id. After each hotel row it writes
 * that hotel's per-language descriptions to HotelTranslation, keyed by hotel id and language id.
 * All inserts share one transaction, so a parse error anywhere rolls back every hotel and
 * translation from the reply. The notifier hears "hotels" whether or not the data committed.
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
 * Loads the hotel feed into Hotels and each hotel's translated description into HotelTranslation.
 */
public class HotelReader extends JSONReader
{
    private static String TAG = "HotelReader";

    public HotelReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify);
        setFilename("hotels.json");
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Hotels read complete.");

        try
        {
            db.mDb.beginTransaction();

            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                JSONArray jsonHotels = json.getJSONArray("hotels");

                for (int i = 0; i < jsonHotels.length(); i++)
                {
                    JSONObject jsonHotel = jsonHotels.getJSONObject(i);

                    ContentValues cv = new ContentValues();
                    if (!jsonHotel.has("id"))
                    {
                        continue;
                    }

                    cv.put("id", jsonHotel.getInt("id"));
                    cv.put("business_id", jsonHotel.optInt("business_id"));
                    // Some reply keys differ from the column names: order goes to display_order,
                    // desc to description, and lat and lon below go to latitude and longitude.
                    cv.put("display_order", jsonHotel.optInt("order"));
                    cv.put("booking_url", jsonHotel.optString("booking_url"));
                    cv.put("description", jsonHotel.optString("desc"));
                    cv.put("logo", jsonHotel.optString("logo"));
                    cv.put("name", jsonHotel.optString("name"));
                    cv.put("address1", jsonHotel.optString("address1"));
                    cv.put("address2", jsonHotel.optString("address2"));
                    cv.put("city", jsonHotel.optString("city"));
                    cv.put("region", jsonHotel.optString("region"));
                    cv.put("zip", jsonHotel.optString("zip"));
                    cv.put("phone", jsonHotel.optString("phone"));
                    cv.put("email", jsonHotel.optString("email"));
                    // Missing coordinates become 0.0 rather than NULL, so an absent position looks
                    // the same as latitude 0, longitude 0.
                    cv.put("latitude", jsonHotel.optDouble("lat", 0));
                    cv.put("longitude", jsonHotel.optDouble("lon", 0));
                    cv.put("photo", jsonHotel.optString("photo"));

                    // A rejected insert returns -1 rather than throwing, so the hotel's
                    // translations are still written.
                    db.mDb.insert("Hotels", null, cv);

                    JSONArray translations = jsonHotel.optJSONArray("translations");
                    if (translations != null)
                    {
                        for (int j = 0; j < translations.length(); j++)
                        {
                            JSONObject jsonTranslation = translations.getJSONObject(j);

                            ContentValues translation = new ContentValues();
                            // A translation's id is the language id. Entries without one are
                            // skipped, and the hotel's other translations are kept.
                            if (!jsonTranslation.has("id"))
                            {
                                continue;
                            }

                            translation.put("hotel_id", jsonHotel.getInt("id"));
                            translation.put("language_id", jsonTranslation.getInt("id"));
                            // A translation without desc is stored as an empty string.
                            translation.put("description", jsonTranslation.optString("desc", ""));

                            db.mDb.insert("HotelTranslation", null, translation);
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
            // Without setTransactionSuccessful, endTransaction discards every insert since
            // beginTransaction, including hotels read before the failing one.
            if (success) db.mDb.setTransactionSuccessful();
            db.mDb.endTransaction();

            if (notify != null) {
                notify.dataSetChanged("hotels");
            }
        }
    }
}
