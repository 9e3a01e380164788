/*
 * Loads blogger profiles from bloggers.json into Bloggers, and their translated names and bios
 * into BloggerTranslation, inside one transaction. Once the whole array is stored, it stamps
 * "bloggers" in Loaded with the current time. An error reply or any exception rolls everything
 * back, and the "bloggers" data set is reported as changed in every case.
 */
package com.lorsalix.android.queeryme.json.feeds;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;
import com.lorsalix.android.queeryme.json.JSONError;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class BloggerReader extends JSONReader {
	private static String TAG = "BloggerReader";

	public BloggerReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify) {
		super(c, db, folder, notify);
		setFilename("bloggers.json");
	}

	public void dataReceived(String name, JSONObject file) {
		Log.e(TAG, "Bloggers read complete.");
		try {
			db.mDb.beginTransaction();
			if (JSONError.handleGenericError(context, file)) {
				success = false;
			} else {
				JSONArray bloggers = file.getJSONArray("bloggers");
				for (int i=0; i<bloggers.length(); i++) {
					JSONObject blogger = bloggers.getJSONObject(i);
					ContentValues values = new ContentValues();
					// Unlike the other readers here, a blogger needs both an id and a name. One
					// with no name is skipped along with its translations, rather than stored with
					// an empty name.
					if (blogger.has("id") && blogger.has("name")) {
						values.put("id", blogger.getInt("id"));
						values.put("name", blogger.getString("name"));
						values.put("bio", blogger.optString("bio"));
						db.mDb.insert("Bloggers", null, values);

						JSONArray ta = blogger.optJSONArray("translations");
						if (ta != null) {
							for (int j=0; j<ta.length(); j++) {
								JSONObject to = ta.getJSONObject(j);
								ContentValues tv = new ContentValues();
								if (to.has("id")) {
									tv.put("blogger_id", blogger.getInt("id"));
									tv.put("language_id", to.getInt("id"));
									// The translated name and bio use optString with no default,
									// so missing values are stored as empty strings.
									tv.put("name", to.optString("name"));
									tv.put("bio", to.optString("bio"));
									db.mDb.insert("BloggerTranslation", null, tv);
								}
							}
						}
					}
				}
				success = true;
				ContentValues values = new ContentValues();
				values.put("category", "bloggers");
				values.put("loaded_at", (new Date()).getTime());
				db.mDb.replace("Loaded", null, values);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception reading JSON data:"+ e.getMessage());
			success = false;
		} finally {
			if (success) db.mDb.setTransactionSuccessful();
			db.mDb.endTransaction();
			if (notify != null) notify.dataSetChanged("bloggers");
		}
	}
}
