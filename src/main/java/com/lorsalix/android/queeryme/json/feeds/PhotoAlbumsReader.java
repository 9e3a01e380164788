/*
 * Downloads a page of photo albums from get_photoalbums.php and writes each album that has an id
 * into PhotoAlbums inside one transaction. Albums are localised in place rather than kept in a
 * separate translation table, so the stored row already holds the title and synopsis for the
 * requested language. A generic error or any exception rolls back the page, and "photoalbums"
 * listeners are notified afterwards either way.
 */
package com.lorsalix.android.queeryme.json.feeds;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;
import com.lorsalix.android.queeryme.json.JSONError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one page of photo albums, upserted with replace. A translation for the language
 * replaces the title and synopsis.
 */
public class PhotoAlbumsReader extends JSONReader {
	private static String TAG = "PhotoAlbumsReader";

	private int languageID;

	public PhotoAlbumsReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify, int languageID, int start, int num) {
		super(c, db, folder, notify);
		// For example, languageID 1, start 0 and num 10 give
		// get_photoalbums.php?appID=…&languageID=1&start=0&num=10.
		setFilename("get_photoalbums.php?appID=" + Common.APPLICATION_ID + "&languageID=" + languageID + "&start=" + start + "&num=" + num);
		Log.d(TAG, "Reading:" + getFilename());
		this.languageID = languageID;
	}

	public void dataReceived(String name, JSONObject file) {
		Log.e(TAG, "Photo albums read complete.");
		try {
			db.mDb.beginTransaction();
			if (JSONError.handleGenericError(context, file)) {
				success = false;
			} else {
				JSONArray albums = file.getJSONArray("albums");
				for (int i=0; i<albums.length(); i++) {
					JSONObject album = albums.getJSONObject(i);
					ContentValues values = new ContentValues();
					if (album.has("id")) {
						values.put("id", album.getInt("id"));
						// num_photos defaults to 0 when it is absent.
						values.put("num_photos", album.optInt("num_photos"));
						values.put("title", album.optString("title"));
						values.put("synopsis", album.optString("synopsis"));
						values.put("author", album.optString("author"));
						values.put("source_url", album.optString("source_url"));
						values.put("credential", album.optString("credential"));
						values.put("footer", album.optString("footer"));
						values.put("link", album.optString("link"));
						values.put("timestamp", album.optLong("timestamp"));

						values.put("image", album.optString("image"));
						values.put("image_caption", album.optString("image_caption"));
						values.put("image_source", album.optString("image_source"));

						JSONArray ta = album.optJSONArray("translations");
						if (ta != null) {
							for (int j=0; j<ta.length(); j++) {
								JSONObject to = ta.getJSONObject(j);
								// A translation without an id counts as language 0. If several
								// match, the last one overwrites the earlier ones.
								if (to.optInt("id") == languageID) {
									values.put("title", to.optString("title"));
									values.put("synopsis", to.optString("synopsis"));
								}
							}
						}
						db.mDb.replace("PhotoAlbums", null, values);
					}
				}
				success = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception reading JSON data:"+ e.getMessage());
			success = false;
		} finally {
			// Only a pass that completed is committed. Otherwise endTransaction drops every album
			// row written above.
			if (success) db.mDb.setTransactionSuccessful();
			db.mDb.endTransaction();
			if (notify != null) notify.dataSetChanged("photoalbums");
		}
	}
}
