/*
 * Reads maps.json into four tables, following the reply's nesting: each Maps row, then its
 * MapTranslation rows, then its MapPins rows, with each pin followed by its MapPinTranslation
 * rows. The parent id is copied into map_id or pin_id. Old pin translations are deleted and new
 * rows inserted within one transaction, which commits only if the whole reply parses. The notifier
 * hears "maps" whether it committed or not.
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
 * Loads the maps with their pins, and the translations of both. The thumbnail is left NULL.
 */
public class MapReader extends JSONReader
{
    private static String TAG = "MapReader";

    public MapReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify);
        setFilename("maps.json");
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Maps read complete.");

        try
        {
            db.mDb.beginTransaction();

            // The delete of pin translations comes after this check, so an error reply never
            // clears them. An exception later rolls the delete back along with everything else.
            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                // DataVault.clearMaps leaves the pin translations in place.
                db.mDb.execSQL("DELETE FROM MapPinTranslation");

                JSONArray jsonMaps = json.getJSONArray("maps");

                for (int i = 0; i < jsonMaps.length(); i++)
                {
                    JSONObject jsonMap = jsonMaps.getJSONObject(i);

                    ContentValues cv = new ContentValues();
                    // Maps without an id are skipped, since their translations and pins need it
                    // for map_id.
                    if (!jsonMap.has("id"))
                    {
                        continue;
                    }

                    int mapID = jsonMap.getInt("id");
                    cv.put("id", mapID);
                    // A missing title is stored as an empty string, and a missing order is stored
                    // as 0.
                    cv.put("title", jsonMap.optString("title"));
                    cv.put("display_order", jsonMap.optInt("order"));
                    cv.put("thumbnail_type", jsonMap.optString("thumbnail_type"));

                    // If the table rejects the row, insert returns -1 instead of throwing, and the
                    // map's translations and pins are still inserted.
                    db.mDb.insert("Maps", null, cv);

                    JSONArray translations = jsonMap.optJSONArray("translations");
                    if (translations != null)
                    {
                        for (int j = 0; j < translations.length(); j++)
                        {
                            JSONObject jsonTranslation = translations.getJSONObject(j);

                            ContentValues translation = new ContentValues();
                            // A translation's id is its language id. One without it is skipped,
                            // and a missing title is stored as an empty string.
                            if (!jsonTranslation.has("id"))
                            {
                                continue;
                            }

                            translation.put("map_id", mapID);
                            translation.put("language_id", jsonTranslation.getInt("id"));
                            translation.put("title", jsonTranslation.optString("title", ""));

                            db.mDb.insert("MapTranslation", null, translation);
                        }
                    }

                    JSONArray jsonPins = jsonMap.optJSONArray("pins");
                    if (jsonPins != null)
                    {
                        for (int j = 0; j < jsonPins.length(); j++)
                        {
                            JSONObject jsonPin = jsonPins.getJSONObject(j);

                            ContentValues pin = new ContentValues();
                            // Pins without an id are skipped together with their translations,
                            // which would have no pin_id.
                            if (!jsonPin.has("id"))
                            {
                                continue;
                            }

                            int pinID = jsonPin.getInt("id");
                            pin.put("id", pinID);
                            pin.put("map_id", mapID);
                            pin.put("x", jsonPin.optInt("x"));
                            // A missing x or y defaults to 0, and a missing colour falls back to
                            // red, which selects pin_22_red_info.
                            pin.put("y", jsonPin.optInt("y"));
                            // The colour names the pin drawable pin_22_<color>_info.
                            pin.put("color", jsonPin.optString("color", "red"));
                            pin.put("title", jsonPin.optString("title"));
                            pin.put("text", jsonPin.optString("text"));

                            db.mDb.insert("MapPins", null, pin);

                            JSONArray pinTranslations = jsonPin.optJSONArray("translations");
                            if (pinTranslations != null)
                            {
                                for (int k = 0; k < pinTranslations.length(); k++)
                                {
                                    JSONObject jsonTranslation = pinTranslations.getJSONObject(k);

                                    ContentValues translation = new ContentValues();
                                    if (!jsonTranslation.has("id"))
                                    {
                                        continue;
                                    }

                                    translation.put("pin_id", pinID);
                                    translation.put("language_id", jsonTranslation.getInt("id"));
                                    // Pin translations take the language id from their own id, and
                                    // a missing title or text is stored as an empty string.
                                    translation.put("title", jsonTranslation.optString("title", ""));
                                    translation.put("text", jsonTranslation.optString("text", ""));

                                    db.mDb.insert("MapPinTranslation", null, translation);
                                }
                            }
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
            // Rolling back here also undoes the delete of MapPinTranslation, so a failed load
            // keeps the earlier pin translations.
            if (success) db.mDb.setTransactionSuccessful();
            db.mDb.endTransaction();

            if (notify != null) {
                notify.dataSetChanged("maps");
            }
        }
    }
}
