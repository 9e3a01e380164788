/*
 * Stores one form from the get_form.php reply in Forms, FormElements and FormElementOptions,
 * following the reply's nesting. Each form row is written before its elements, and each element
 * before its options, with the parent id copied into form_id or element_id. Every insert runs in
 * one transaction begun in dataReceived. The inherited success flag decides in the finally block
 * whether that transaction commits or rolls back. The notifier hears "form" in both cases, so
 * getSuccess is what tells a load from a failure.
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
 * Loads one form of an app (possibly another app of the hub) with its elements and their options.
 */
public class FormReader extends JSONReader
{
    private static String TAG = "FormReader";
    /**
     * Written into app_id of every Forms row, because that column is not read from the reply.
     */
    private int appID;

    public FormReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify, int appID, int formID, int languageID)
    {
        super(c, db, folder, notify);
        this.appID = appID;
        // With appID 3, formID 7 and languageID 1 the name becomes
        // get_form.php?appID=3&formID=7&languageID=1, which go() appends to the folder to build
        // the request.
        setFilename("get_form.php?appID=" + appID + "&formID=" + formID + "&languageID=" + languageID);
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Form read complete.");

        try
        {
            db.mDb.beginTransaction();

            // An error reply leaves success false, so nothing commits. A null reply that this
            // check does not flag makes getJSONArray throw below, and the catch has the same
            // effect.
            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                JSONArray jsonForms = json.getJSONArray("forms");

                for (int i = 0; i < jsonForms.length(); i++)
                {
                    JSONObject jsonForm = jsonForms.getJSONObject(i);

                    // A form without an id is skipped, since its elements would have no form_id to
                    // point at.
                    if (!jsonForm.has("id")) {
                        continue;
                    }
                    int id = jsonForm.getInt("id");

                    ContentValues cv = new ContentValues();
                    cv.put("id", id);
                    cv.put("app_id", appID);
                    cv.put("title", jsonForm.optString("title"));
                    cv.put("type", jsonForm.optString("type"));
                    cv.put("instructions", jsonForm.optString("instructions"));
                    cv.put("confirmation", jsonForm.optString("confirmation"));
                    cv.put("social_media_text", jsonForm.optString("social_media_text"));
                    cv.put("link_to_text", jsonForm.optString("link_to_text"));
                    cv.put("login", jsonForm.optString("login"));
                    // If the table rejects the row, insert returns -1 instead of throwing, and the
                    // loop still goes on to this form's elements.
                    db.mDb.insert("Forms", null, cv);

                    JSONArray elements = jsonForm.optJSONArray("elements");
                    if (elements != null)
                    {
                        for (int j = 0; j < elements.length(); j++)
                        {
                            JSONObject element = elements.getJSONObject(j);
                            if (!element.has("id")) {
                                continue;
                            }

                            ContentValues ev = new ContentValues();
                            ev.put("id", element.getInt("id"));
                            ev.put("form_id", id);
                            ev.put("display_order", element.optInt("order"));
                            ev.put("name", element.optString("name"));
                            ev.put("instructions", element.optString("instructions"));
                            ev.put("type", element.optString("type"));
                            db.mDb.insert("FormElements", null, ev);

                            JSONArray options = element.optJSONArray("options");
                            if (options != null)
                            {
                                for (int k = 0; k < options.length(); k++)
                                {
                                    // Options are not checked for an id. A missing one makes
                                    // getInt throw, and the catch rolls back the entire reply, not
                                    // only this form.
                                    JSONObject option = options.getJSONObject(k);
                                    ContentValues ov = new ContentValues();
                                    ov.put("id", option.getInt("id"));
                                    ov.put("element_id", element.getInt("id"));
                                    ov.put("name", option.optString("name"));
                                    db.mDb.insert("FormElementOptions", null, ov);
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
            // Without setTransactionSuccessful, endTransaction rolls back every insert made since
            // beginTransaction.
            if (success) db.mDb.setTransactionSuccessful();
            db.mDb.endTransaction();

            if (notify != null) {
                notify.dataSetChanged("form");
            }
        }
    }
}
