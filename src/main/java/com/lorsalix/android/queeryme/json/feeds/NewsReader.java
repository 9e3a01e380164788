/*
 * Downloads a page of news from get_news.php and stores each story, its link to the requested
 * channel and its comments, all in one transaction. After the stories, a row in Loaded keyed by
 * "news" and the channel number records when that channel was last fetched. On a generic error or
 * any exception nothing is committed, and "news" listeners are notified in every case.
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
 * Fetches one page of news stories for a channel (0 for all channels). Stories and comments are
 * upserted with replace, and each story is linked to the requested channel. A translation for
 * the language replaces the title, synopsis and body.
 */
public class NewsReader extends JSONReader {
	private static String TAG = "NewsReader";

	private int channel;
	/**
	 * Kept so that dataReceived can pick the matching entry out of each story's translations.
	 */
	private int languageID;

	public NewsReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify, int channel, int languageID, int start, int num) {
		super(c, db, folder, notify);
		setFilename("get_news.php?appID=" + Common.APPLICATION_ID + "&channelID=" + channel + "&languageID=" + languageID + "&start=" + start + "&num=" + num);
		Log.d(TAG, "Reading:" + getFilename());
		this.channel = channel;
		this.languageID = languageID;
	}

	public void dataReceived(String name, JSONObject file) {
		Log.e(TAG, "News read complete.");
		try {
			db.mDb.beginTransaction();
			if (JSONError.handleGenericError(context, file)) {
				success = false;
			} else {
				// A response with no stories array makes getJSONArray throw, so the page is rolled
				// back.
				JSONArray stories = file.getJSONArray("stories");
				for (int i=0; i<stories.length(); i++) {
					JSONObject story = stories.getJSONObject(i);
					ContentValues values = new ContentValues();
					if (story.has("id")) {
						values.put("id", story.getInt("id"));
						values.put("title", story.optString("title"));
						values.put("synopsis", story.optString("synopsis"));
						values.put("author", story.optString("author"));
						values.put("source_url", story.optString("source_url"));
						values.put("credential", story.optString("credential"));
						values.put("footer", story.optString("footer"));
						values.put("link", story.optString("link"));
						// optLong yields 0 when a story has no timestamp.
						values.put("timestamp", story.optLong("timestamp"));
						values.put("body", story.optString("body"));
						values.put("hero", story.optInt("hero"));

						values.put("image", story.optString("image"));
						values.put("image_caption", story.optString("image_caption"));
						values.put("image_source", story.optString("image_source"));

						JSONArray ta = story.optJSONArray("translations");
						if (ta != null) {
							for (int j=0; j<ta.length(); j++) {
								JSONObject to = ta.getJSONObject(j);
								// Entries without an id read as 0 here, so with languageID 0 they
								// would match. When several entries match, the last one in the
								// array wins because each overwrites the values put before it.
								if (to.optInt("id") == languageID) {
									values.put("title", to.optString("title"));
									values.put("synopsis", to.optString("synopsis"));
									values.put("body", to.optString("body"));
								}
							}
						}
						db.mDb.replace("News", null, values);

						// Links the story to the channel it was requested for, not to any channel
						// named in the story JSON.
						ContentValues link = new ContentValues();
						link.put("news_id", story.getInt("id"));
						link.put("channel_id", channel);
						db.mDb.replace("NewsChannels", null, link);

						JSONArray comments = story.optJSONArray("comments");
						if (comments != null) {
							for (int j=0; j<comments.length(); j++) {
								JSONObject comment = comments.getJSONObject(j);
								ContentValues commentValues = new ContentValues();
								if (comment.has("id")) {
									commentValues.put("id", comment.getInt("id"));
									commentValues.put("news_id", story.getInt("id"));
									commentValues.put("date", comment.optString("date"));
									commentValues.put("author", comment.optString("author"));
									commentValues.put("user_id", comment.optString("user_id"));
									commentValues.put("body", comment.optString("body"));
									db.mDb.replace("NewsComments", null, commentValues);
								}
							}
						}
					}
				}
				success = true;
				ContentValues values = new ContentValues();
				values.put("category", "news");
				// The channel is stored as text, so channel 7 becomes code "7". loaded_at holds
				// milliseconds since the epoch, taken from Date.getTime on the device.
				values.put("code", "" + channel);
				values.put("loaded_at", (new Date()).getTime());
				db.mDb.replace("Loaded", null, values);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception reading JSON data:"+ e.getMessage());
			success = false;
		} finally {
			if (success) db.mDb.setTransactionSuccessful();
			db.mDb.endTransaction();
			if (notify != null) notify.dataSetChanged("news");
		}
	}
}
