/*
 * Writes the YouShoot albums feed into YouShootAlbums and YouShootAlbumTranslation within one
 * transaction. It then stamps the Loaded table with the load time in that same transaction, so the
 * stamp commits only together with the albums. Albums and translations without an id are skipped.
 * A server error reply or any exception rolls everything back, and listeners hear of
 * "youshootalbums" either way.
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

/**
 * Loads the YouShoot albums and their translations, and records the load in Loaded.
 */
public class YouShootAlbumReader extends JSONReader {
	private static String TAG = "YouShootAlbumReader";

	public YouShootAlbumReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify) {
		super(c, db, folder, notify);
		setFilename("youshoot_albums.json");
	}

	public void dataReceived(String name, JSONObject file) {
		Log.e(TAG, "YouShoot albums read complete.");
		try {
			db.mDb.beginTransaction();
			// An error reply leaves success false, so finally rolls back and Loaded is not
			// stamped.
			if (JSONError.handleGenericError(context, file)) {
				success = false;
			} else {
				JSONArray albums = file.getJSONArray("albums");
				for (int i=0; i<albums.length(); i++) {
					JSONObject album = albums.getJSONObject(i);
					ContentValues values = new ContentValues();
					if (album.has("id")) {
						values.put("id", album.getInt("id"));
						values.put("name", album.optString("name"));
						values.put("display_order", album.optInt("order"));
						values.put("summary", album.optString("summary"));
						values.put("count", album.optInt("count"));
						db.mDb.insert("YouShootAlbums", null, values);

						JSONArray ta = album.optJSONArray("translations");
						if (ta != null) {
							for (int j=0; j<ta.length(); j++) {
								JSONObject to = ta.getJSONObject(j);
								ContentValues tv = new ContentValues();
								// A translation without a language id is skipped on its own; the
								// album and its other translations are still written.
								if (to.has("id")) {
									tv.put("album_id", album.getInt("id"));
									tv.put("language_id", to.getInt("id"));
									tv.put("name", to.optString("name"));
									tv.put("summary", to.optString("summary"));
									db.mDb.insert("YouShootAlbumTranslation", null, tv);
								}
							}
						}
					}
				}
				// success is set before the Loaded write, but an exception from that write still
				// reaches the catch, which clears the flag so finally rolls back.
				success = true;
				ContentValues values = new ContentValues();
				values.put("category", "youshootalbum");
				// A non-NULL code keeps a single row: NULL codes never collide in the primary key.
				values.put("code", "");
				// loaded_at is milliseconds since the epoch, from Date.getTime.
				values.put("loaded_at", (new Date()).getTime());
				db.mDb.replace("Loaded", null, values);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception reading JSON data:"+ e.getMessage());
			success = false;
		} finally {
			if (success) db.mDb.setTransactionSuccessful();
			db.mDb.endTransaction();
			if (notify != null) notify.dataSetChanged("youshootalbums");
		}
	}
}
