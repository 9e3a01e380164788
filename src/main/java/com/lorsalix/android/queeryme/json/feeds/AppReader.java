/*
 * Loads the other-apps feed into the App table inside one database transaction, then reports the
 * "apps" data set as changed. A reply flagged as an error shows a dialog through JSONError and
 * commits nothing. Entries with no "id" are skipped, and optional fields that are absent are
 * stored as empty strings by optString.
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

public class AppReader extends JSONReader {
	private static String TAG = "AppReader";

	public AppReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify) {
		super(c, db, folder, notify);
		setFilename("otherapps.json");
	}

	public void dataReceived(String name, JSONObject file) {
		Log.e(TAG, "Apps read complete.");
		try {
			db.mDb.beginTransaction();
			if (JSONError.handleGenericError(context, file)) {
				success = false;
			} else {
				// getJSONArray throws if "apps" is absent, which sends control to the catch and
				// leaves success false.
				JSONArray apps = file.getJSONArray("apps");
				for (int i=0; i<apps.length(); i++) {
					JSONObject app = apps.getJSONObject(i);
					ContentValues values = new ContentValues();
					if (app.has("id")) {
						values.put("id", app.getInt("id"));
						values.put("title", app.optString("name"));
						values.put("type", app.optString("type"));
						values.put("alpha", app.optString("alpha"));
						values.put("android_id", app.optString("android_id"));
						db.mDb.insert("App", null, values);
					}
				}
				// Set only after every row has been inserted; the finally block reads it to decide
				// whether to commit.
				success = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception reading JSON data:"+ e.getMessage());
			success = false;
		} finally {
			// Runs on every path; rows inserted before a failure are rolled back, not committed.
			// The notifier is also always called.
			if (success) db.mDb.setTransactionSuccessful();
			db.mDb.endTransaction();
			if (notify != null) notify.dataSetChanged("apps");
		}
	}
}
