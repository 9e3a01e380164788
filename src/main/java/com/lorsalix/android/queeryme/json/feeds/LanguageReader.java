/*
 * Replaces the string translations and adds the languages from languages.json. Old translations
 * are deleted and new Language and LanguageTranslation rows are inserted inside one transaction,
 * so a failed load leaves the old translations in place. The notifier hears "languages" after the
 * transaction ends, whether it committed or rolled back.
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
 * Loads the language feed into the Language table and each language's string translations into
 * LanguageTranslation, all inside one transaction.
 */
public class LanguageReader extends JSONReader
{
    private static String TAG = "LanguageReader";

    public LanguageReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify);
        setFilename("languages.json");
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Languages read complete.");

        try
        {
            db.mDb.beginTransaction();

            // DataVault clears Language before the load but leaves the translations.
            db.mDb.delete("LanguageTranslation", null, null);

            // The delete above is part of the transaction, so an error reply or any exception
            // rolls it back and the earlier translations survive.
            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                JSONArray jsonLanguages = json.getJSONArray("languages");

                for (int i = 0; i < jsonLanguages.length(); i++)
                {
                    JSONObject jsonLanguage = jsonLanguages.getJSONObject(i);

                    // Both id and name are required. getString would throw on a missing name and
                    // roll back the whole reply, so such entries are skipped instead.
                    if (!jsonLanguage.has("id") || !jsonLanguage.has("name")) {
                        continue;
                    }

                    // The name is matched against the device's display name for its language,
                    // e.g. "English" or "español".
                    ContentValues cv = new ContentValues();
                    cv.put("_id", jsonLanguage.getInt("id"));
                    cv.put("language", jsonLanguage.getString("name"));

                    db.mDb.insert("Language", null, cv);

                    JSONArray translations = jsonLanguage.optJSONArray("translations");
                    if (translations != null)
                    {
                        for (int j = 0; j < translations.length(); j++)
                        {
                            JSONObject translationField = translations.getJSONObject(j);

                            ContentValues translation = new ContentValues();
                            // Each translation row carries its language's id, and missing english
                            // or other fields are stored as empty strings.
                            translation.put("languageID", jsonLanguage.getInt("id"));
                            translation.put("english", translationField.optString("english"));
                            translation.put("other", translationField.optString("other"));

                            db.mDb.insert("LanguageTranslation", null, translation);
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
            // Committing only on success keeps the delete and the inserts together, so either both
            // take effect or neither does.
            if (success) db.mDb.setTransactionSuccessful();
            db.mDb.endTransaction();

            if (notify != null) {
                notify.dataSetChanged("languages");
            }
        }
    }
}
