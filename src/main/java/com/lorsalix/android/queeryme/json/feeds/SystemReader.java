/*
 * Turns the parsed system feed into database rows inside one transaction that dataReceived begins.
 * The settings object updates the System row, and each tab with an id becomes a TabBarTab row
 * followed by its translations and sub-tabs. The optional application text and notifications come
 * after that. Only the system object with its gen_timestamp and the tabs array are required; if
 * one is missing an exception is thrown, the catch clears success and nothing is committed. The
 * inherited success flag decides in finally whether the transaction commits, and listeners are
 * told "system" changed only after the transaction has ended, on failure as well as success.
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
 * Loads the system feed: the settings into the single System row, the menu into TabBarTab and
 * TabBarSubTab, the publisher text into Application, and the app notifications, each with its
 * translations, all inside one transaction.
 */
public class SystemReader extends JSONReader
{
    private static String TAG = "SystemReader";

    /**
     * Always reads system.json from the given folder; the database is written only from
     * dataReceived.
     */
    public SystemReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify);
        setFilename("system.json");
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "System read complete.");

        try
        {
            // Every write below, including the settings row, belongs to this transaction, so a
            // failure anywhere leaves the earlier data in place instead of a half-loaded menu.
            db.mDb.beginTransaction();

            // An error reply from the server stops the load here, and the false flag makes finally
            // roll back the still-empty transaction.
            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                // getJSONObject throws when system is absent, which rolls back the whole load.
                JSONObject jsonSystem = json.getJSONObject("system");

                ContentValues cv = new ContentValues();
                // gen_timestamp is the only required setting, since getLong throws without it. The
                // other keys use opt getters, so a missing number stores 0 and a missing string
                // stores an empty string.
                cv.put("gen_timestamp", jsonSystem.getLong("gen_timestamp"));
                cv.put("cityID", jsonSystem.optInt("cityID"));
                cv.put("cityName", jsonSystem.optString("cityName"));
                cv.put("languageID", jsonSystem.optInt("languageID"));
                cv.put("ads", jsonSystem.optString("ads"));
                cv.put("ads_stories", jsonSystem.optString("ads_stories"));
                cv.put("dfpNetworkCode", jsonSystem.optString("dfpNetworkCode"));
                cv.put("dfpPublisherCode", jsonSystem.optString("dfpPublisherCode"));
                cv.put("ad_allocation", jsonSystem.optInt("ad_allocation"));
                cv.put("ad_frequency", jsonSystem.optInt("ad_frequency"));
                // An absent weatherType falls back to F, not to the empty string the other text
                // settings get.
                cv.put("weatherType", jsonSystem.optString("weatherType", "F"));
                cv.put("copyright", jsonSystem.optString("copyright"));
                cv.put("ticketingURL", jsonSystem.optString("ticketingURL"));

                // The one System row is updated, not replaced, so last_notify_time survives. Only
                // a database that never had the row gets it here.
                if (db.mDb.update("System", cv, null, null) == 0) {
                    db.mDb.insert("System", null, cv);
                }

                // Unlike the later sections, tabs is required: a feed without it throws and
                // commits nothing.
                JSONArray jsonTabs = json.getJSONArray("tabs");

                for (int i = 0; i < jsonTabs.length(); i++)
                {
                    JSONObject jsonTab = jsonTabs.getJSONObject(i);

                    // A tab without an id is skipped along with its translations and sub-tabs,
                    // because every child row is keyed by that id.
                    if (!jsonTab.has("id")) {
                        continue;
                    }
                    int id = jsonTab.getInt("id");

                    ContentValues tab = new ContentValues();
                    tab.put("_id", id);
                    // The JSON key order is stored in the displayOrder column.
                    tab.put("displayOrder", jsonTab.optInt("order"));
                    tab.put("icon", jsonTab.optString("icon"));
                    tab.put("icon_file", jsonTab.optString("icon_file"));
                    tab.put("name", jsonTab.optString("name"));
                    tab.put("summary", jsonTab.optString("summary"));
                    tab.put("type", jsonTab.optString("type"));
                    tab.put("hub_id", jsonTab.optInt("hub_id"));
                    tab.put("var1", jsonTab.optString("var1"));
                    tab.put("var2", jsonTab.optString("var2"));
                    tab.put("var3", jsonTab.optString("var3"));
                    tab.put("var4", jsonTab.optString("var4"));
                    tab.put("var5", jsonTab.optString("var5"));
                    tab.put("synopsis_display", jsonTab.optString("synopsis_display"));
                    // synopsis_custom_field defaults to -1 when absent, while the other numeric
                    // tab fields default to 0.
                    tab.put("synopsis_custom_field", jsonTab.optInt("synopsis_custom_field", -1));

                    // SQLiteDatabase.insert reports a rejected row by returning -1 instead of
                    // throwing, so one failed tab does not stop the load.
                    db.mDb.insert("TabBarTab", null, tab);

                    // translations and subtabs are optional; optJSONArray gives null when the key
                    // is missing.
                    JSONArray translations = jsonTab.optJSONArray("translations");
                    if (translations != null)
                    {
                        for (int j = 0; j < translations.length(); j++)
                        {
                            JSONObject translationField = translations.getJSONObject(j);

                            ContentValues translation = new ContentValues();
                            translation.put("tabID", id);
                            // Each translation must carry its language id: getInt throws without
                            // it and the whole load rolls back.
                            translation.put("languageID", translationField.getInt("id"));
                            translation.put("name", translationField.optString("name"));
                            translation.put("summary", translationField.optString("summary"));

                            db.mDb.insert("TabBarTabTranslation", null, translation);
                        }
                    }

                    JSONArray subTabs = jsonTab.optJSONArray("subtabs");
                    if (subTabs != null)
                    {
                        for (int j = 0; j < subTabs.length(); j++)
                        {
                            JSONObject jsonSubTab = subTabs.getJSONObject(j);

                            ContentValues subTab = new ContentValues();
                            // A sub-tab keeps its own id in subTabID and points at its parent
                            // through tabID.
                            subTab.put("subTabID", jsonSubTab.getInt("id"));
                            subTab.put("tabID", id);
                            subTab.put("displayOrder", jsonSubTab.optInt("order"));
                            subTab.put("name", jsonSubTab.optString("name"));
                            subTab.put("var1", jsonSubTab.optString("var1"));

                            db.mDb.insert("TabBarSubTab", null, subTab);

                            JSONArray subTranslations = jsonSubTab.optJSONArray("translations");
                            if (subTranslations != null)
                            {
                                for (int k = 0; k < subTranslations.length(); k++)
                                {
                                    JSONObject translationField = subTranslations.getJSONObject(k);

                                    ContentValues translation = new ContentValues();
                                    // A sub-tab translation is tied to its sub-tab through the
                                    // parent tab id and the sub-tab's order, not through subTabID;
                                    // for example, the sub-tab with order 2 under tab 4 gets
                                    // translation rows with tabID 4 and displayOrder 2.
                                    translation.put("tabID", id);
                                    translation.put("displayOrder", jsonSubTab.optInt("order"));
                                    translation.put("languageID", translationField.getInt("id"));
                                    translation.put("name", translationField.optString("name"));

                                    db.mDb.insert("TabBarSubTabTranslation", null, translation);
                                }
                            }
                        }
                    }
                }

                // The application section is optional; when present it adds one Application row
                // with the publisher text, then one ApplicationTranslation row per listed
                // language.
                JSONObject jsonApp = json.optJSONObject("application");
                if (jsonApp != null)
                {
                    ContentValues app = new ContentValues();
                    app.put("aboutPublisher", jsonApp.optString("about"));
                    db.mDb.insert("Application", null, app);

                    JSONArray translations = jsonApp.optJSONArray("translations");
                    if (translations != null)
                    {
                        for (int j = 0; j < translations.length(); j++)
                        {
                            JSONObject translationField = translations.getJSONObject(j);

                            ContentValues translation = new ContentValues();
                            translation.put("languageID", translationField.getInt("id"));
                            translation.put("aboutPublisher", translationField.optString("about"));

                            db.mDb.insert("ApplicationTranslation", null, translation);
                        }
                    }
                }

                // Notifications are optional and, like tabs, are skipped one by one when they lack
                // an id.
                JSONArray jsonNotifications = json.optJSONArray("notifications");
                if (jsonNotifications != null)
                {
                    for (int i = 0; i < jsonNotifications.length(); i++)
                    {
                        JSONObject jsonNotification = jsonNotifications.getJSONObject(i);

                        if (!jsonNotification.has("id")) {
                            continue;
                        }

                        // timestamp is in unix seconds; a notification is offered once it has
                        // passed. device_type "iOS" rows are never offered here.
                        ContentValues notification = new ContentValues();
                        notification.put("id", jsonNotification.getInt("id"));
                        notification.put("device_type", jsonNotification.optString("device_type"));
                        notification.put("type", jsonNotification.optString("type"));
                        // optLong stores 0 when timestamp is missing.
                        notification.put("timestamp", jsonNotification.optLong("timestamp"));
                        notification.put("title", jsonNotification.optString("title"));
                        notification.put("text", jsonNotification.optString("text"));
                        notification.put("button1", jsonNotification.optString("button1"));
                        notification.put("button1_link", jsonNotification.optString("button1_link"));
                        notification.put("button2", jsonNotification.optString("button2"));
                        notification.put("button2_link", jsonNotification.optString("button2_link"));
                        notification.put("button3", jsonNotification.optString("button3"));
                        notification.put("button3_link", jsonNotification.optString("button3_link"));
                        notification.put("button_cancel", jsonNotification.optString("button_cancel"));

                        db.mDb.insert("SystemNotifications", null, notification);
                    }
                }

                // Reached only when every required part has parsed, so only then does finally
                // commit.
                success = true;
            }
        }
        catch (Exception e)
        {
            // Any exception, whether from a missing JSON key or from the database, ends up here
            // and turns the load into a rollback.
            Log.e(TAG, "Exception reading JSON data:" + e.getMessage());
            success = false;
        }
        finally
        {
            // Without setTransactionSuccessful, endTransaction rolls back every write made since
            // beginTransaction.
            if (success) db.mDb.setTransactionSuccessful();
            db.mDb.endTransaction();

            // Listeners hear about the system data set after the transaction has ended, and also
            // after a failed load, when the tables still hold the earlier data.
            if (notify != null) {
                notify.dataSetChanged("system");
            }
        }
    }
}
