/*
 * Loads one page of blog posts for a language, with their comments, into Blogs and BlogComments
 * within one transaction. On success it stamps the "blogs" category in Loaded with the current
 * time. Rows are written with replace, where the other readers here use insert. An error reply
 * shows a dialog and stores nothing, and the "blogs" data set is reported as changed whatever the
 * outcome.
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

public class BlogReader extends JSONReader {
	private static String TAG = "BlogReader";

	public BlogReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify, int languageID, int start, int num) {
		super(c, db, folder, notify);

		// The request goes to a script with a query string, not to a static file. For example,
		// language 2, start 20 and num 10 append languageID=2&start=20&num=10 after the
		// application id.
		setFilename("get_blogs.php?appID=" + Common.APPLICATION_ID + "&languageID=" + languageID + "&start=" + start + "&num=" + num);
		Log.d(TAG, "Reading:" + getFilename());
	}

	public void dataReceived(String name, JSONObject file) {
		Log.e(TAG, "Blog read complete.");
		try {
			db.mDb.beginTransaction();
			if (JSONError.handleGenericError(context, file)) {
				success = false;
			} else {
				JSONArray blogs = file.getJSONArray("blogs");
				for (int i=0; i<blogs.length(); i++) {
					JSONObject blog = blogs.getJSONObject(i);
					ContentValues values = new ContentValues();
					if (blog.has("id")) {
						values.put("id", blog.getInt("id"));
						values.put("blogger_id", blog.optInt("blogger_id"));
						
						values.put("title", blog.optString("title"));
						values.put("synopsis", blog.optString("synopsis"));
						values.put("author", blog.optString("author"));
						values.put("credential", blog.optString("credential"));
						values.put("link", blog.optString("link"));
						// optLong gives 0 when the timestamp is missing or not numeric.
						values.put("timestamp", blog.optLong("timestamp"));

						values.put("image", blog.optString("image"));
						values.put("image_caption", blog.optString("image_caption"));
						values.put("image_source", blog.optString("image_source"));
						
						values.put("body", blog.optString("body"));
						db.mDb.replace("Blogs", null, values);

						JSONArray comments = blog.optJSONArray("comments");
						if (comments != null) {
							for (int j=0; j<comments.length(); j++) {
								JSONObject comment = comments.getJSONObject(j);
								ContentValues commentValues = new ContentValues();
								if (comment.has("id")) {
									commentValues.put("id", comment.getInt("id"));
									// Each comment is tied to its post through blog_id; comments
									// with no id are skipped.
									commentValues.put("blog_id", blog.getInt("id"));
									commentValues.put("date", comment.optString("date"));
									commentValues.put("author", comment.optString("author"));
									commentValues.put("user_id", comment.optString("user_id"));
									commentValues.put("body", comment.optString("body"));
									db.mDb.replace("BlogComments", null, commentValues);
								}
							}
						}
					}
				}
				success = true;
				// This runs after success is set. If this replace throws, the catch sets success
				// back to false and the whole page is rolled back.
				ContentValues values = new ContentValues();
				values.put("category", "blogs");
				values.put("loaded_at", (new Date()).getTime());
				db.mDb.replace("Loaded", null, values);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception reading JSON data:"+ e.getMessage());
			success = false;
		} finally {
			if (success) db.mDb.setTransactionSuccessful();
			db.mDb.endTransaction();
			if (notify != null) notify.dataSetChanged("blogs");
		}
	}
}
