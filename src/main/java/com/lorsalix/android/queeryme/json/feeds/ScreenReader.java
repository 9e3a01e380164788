/*
 * Downloads screen definitions from get_screen.php and writes each screen and its children into
 * Screens, ScreenMenuItems, ScreenForms, ScreenComponents and ScreenComponentTranslations within
 * one transaction. For each screen the screen row is written first, then its menu items and form
 * links, then each component followed by a fresh set of that component's translations. Screens and
 * components are upserted by id, while menu items, forms and translations are appended with
 * insert. A generic error or any exception rolls back everything, and "screen" listeners are
 * notified afterwards either way.
 */
package com.lorsalix.android.queeryme.json.feeds;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;
import com.lorsalix.android.queeryme.json.JSONError;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one screen with its menu items, form links and components (the home screen's welcome
 * messages) and the components' translations.
 */
public class ScreenReader extends JSONReader
{
    private static String TAG = "ScreenReader";

    /**
     * Requests a single screenID, but the response is read as a screens array, so every screen it
     * contains is stored. For example, screenID 4 and languageID 2 give
     * get_screen.php?appID=…&screenID=4&languageID=2.
     */
    public ScreenReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify, int screenID, int languageID)
    {
        super(c, db, folder, notify);
        setFilename("get_screen.php?appID=" + Common.APPLICATION_ID + "&screenID=" + screenID + "&languageID=" + languageID);
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Screen read complete.");

        try
        {
            db.mDb.beginTransaction();

            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                // A response without a screens array throws here, and the transaction is rolled
                // back.
                JSONArray jsonScreens = json.getJSONArray("screens");

                for (int i = 0; i < jsonScreens.length(); i++)
                {
                    JSONObject jsonScreen = jsonScreens.getJSONObject(i);

                    // A screen without an id is skipped together with all its menu items, forms
                    // and components.
                    if (!jsonScreen.has("id")) {
                        continue;
                    }
                    int id = jsonScreen.getInt("id");

                    // Replace keys on id, so reloading a screen overwrites its row instead of
                    // adding another.
                    ContentValues cv = new ContentValues();
                    cv.put("id", id);
                    cv.put("type", jsonScreen.optString("type"));
                    cv.put("title", jsonScreen.optString("title"));
                    cv.put("summary", jsonScreen.optString("summary"));
                    cv.put("body", jsonScreen.optString("body"));
                    cv.put("url", jsonScreen.optString("url"));
                    cv.put("background_color", jsonScreen.optString("background_color"));
                    cv.put("title_color", jsonScreen.optString("title_color"));
                    cv.put("body_color", jsonScreen.optString("body_color"));
                    cv.put("content_background_color", jsonScreen.optString("content_background_color"));
                    cv.put("content_title_color", jsonScreen.optString("content_title_color"));
                    cv.put("content_body_color", jsonScreen.optString("content_body_color"));
                    // The photo value goes into the gotPhoto column. Width and height default to 0
                    // when absent.
                    cv.put("gotPhoto", jsonScreen.optString("photo"));
                    cv.put("photoHeight", jsonScreen.optInt("photo_height"));
                    cv.put("photoWidth", jsonScreen.optInt("photo_width"));
                    cv.put("portrait_bg_change_date", jsonScreen.optString("portrait_bg_change_date"));
                    cv.put("landscape_bg_change_date", jsonScreen.optString("landscape_bg_change_date"));
                    // Stamped in milliseconds from the device clock at the moment the response is
                    // stored, not with any server time.
                    cv.put("loaded_at", (new Date()).getTime());
                    db.mDb.replace("Screens", null, cv);

                    JSONArray items = jsonScreen.optJSONArray("menu");
                    if (items != null)
                    {
                        for (int j = 0; j < items.length(); j++)
                        {
                            JSONObject item = items.getJSONObject(j);
                            // Menu items have no id check. A missing link_value or order reads as
                            // 0, and a missing string reads as the empty string.
                            ContentValues iv = new ContentValues();
                            iv.put("screen_id", id);
                            iv.put("link_type", item.optString("link_type"));
                            iv.put("link_value", item.optInt("link_value"));
                            iv.put("title", item.optString("title"));
                            iv.put("desc", item.optString("desc"));
                            // The JSON key order is stored as display_order.
                            iv.put("display_order", item.optInt("order"));
                            db.mDb.insert("ScreenMenuItems", null, iv);
                        }
                    }

                    JSONArray forms = jsonScreen.optJSONArray("forms");
                    if (forms != null)
                    {
                        for (int j = 0; j < forms.length(); j++)
                        {
                            JSONObject form = forms.getJSONObject(j);
                            ContentValues fv = new ContentValues();
                            fv.put("screen_id", id);
                            // Unlike a menu item, a form must have an id. getInt throws otherwise,
                            // and the whole response is rolled back.
                            fv.put("form_id", form.getInt("id"));
                            fv.put("title", form.optString("title"));
                            fv.put("link_text", form.optString("link_text"));
                            db.mDb.insert("ScreenForms", null, fv);
                        }
                    }

                    JSONArray components = jsonScreen.optJSONArray("components");
                    if (components != null)
                    {
                        for (int j = 0; j < components.length(); j++)
                        {
                            JSONObject component = components.getJSONObject(j);
                            if (!component.has("id")) {
                                continue;
                            }
                            // The component id keys both the upsert below and the delete of its
                            // translations.
                            int cid = component.getInt("id");

                            ContentValues sv = new ContentValues();
                            sv.put("id", cid);
                            sv.put("screen_id", id);
                            sv.put("type", component.optString("type"));
                            sv.put("display_order", component.optInt("order"));
                            sv.put("title", component.optString("title"));
                            sv.put("body", component.optString("body"));
                            sv.put("action_type", component.optString("action_type"));
                            sv.put("action_var", component.optString("action_var"));
                            db.mDb.replace("ScreenComponents", null, sv);

                            // clearScreen leaves the translations, so this component's old ones go here.
                            db.mDb.delete("ScreenComponentTranslations", "component_id = ?", new String[]{"" + cid});
                            // The delete runs inside the same transaction, so a later failure
                            // restores the old translations along with everything else.
                            JSONArray translations = component.optJSONArray("translations");
                            if (translations != null)
                            {
                                for (int k = 0; k < translations.length(); k++)
                                {
                                    JSONObject translationField = translations.getJSONObject(k);
                                    if (!translationField.has("id")) {
                                        continue;
                                    }
                                    ContentValues tv = new ContentValues();
                                    tv.put("component_id", cid);
                                    // The translation's own id is stored as its language_id.
                                    tv.put("language_id", translationField.getInt("id"));
                                    tv.put("title", translationField.optString("title"));
                                    tv.put("body", translationField.optString("body"));
                                    db.mDb.insert("ScreenComponentTranslations", null, tv);
                                }
                            }
                        }
                    }
                }

                // Reached only after every screen, item, form, component and translation is
                // written. It is what lets the finally block commit.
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
            // Listeners are told after the transaction ends, whichever way it ended.
            db.mDb.endTransaction();

            if (notify != null) {
                notify.dataSetChanged("screen");
            }
        }
    }
}
