/*
 * Loads businesses into the Businesses table, together with their translations, category links,
 * location links and custom-field values, all in one transaction. One constructor reads the feed
 * for a city and marks rows temporary "0". The other takes any script name and marks rows "1".
 * Only the city load records a "biz" time in Loaded. Any exception, including a child entry that
 * is not an object, rolls everything back, and the "biz" data set is still reported as changed.
 */
package com.lorsalix.android.queeryme.json.feeds;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;
import com.lorsalix.android.queeryme.json.JSONError;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class BizReader extends JSONReader {
	private static String TAG = "BizReader";
	/**
	 * Decides the value written to each row's temporary column and whether Loaded is updated. It
	 * is fixed for each instance by the constructor used.
	 */
	private boolean temporary = false;

	public BizReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify, int cityCode) {
		super(c, db, folder, notify);
		// For example, cityCode 12 reads businesses_12.json.
		setFilename("businesses_"+cityCode+".json");
		temporary = false;
	}
	
	public BizReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify, String script) {
		super(c, db, folder, notify);
		setFilename(script);
		temporary = true;
	}

	public void dataReceived(String name, JSONObject file) {
		Log.e(TAG, "Biz read complete.");
		try {
			db.mDb.beginTransaction();
			if (JSONError.handleGenericError(context, file)) {
				success = false;
			} else {
				JSONArray bizs = file.getJSONArray("businesses");
				for (int i=0; i<bizs.length(); i++) {
					JSONObject biz = bizs.getJSONObject(i);
					ContentValues values = new ContentValues();
					if (biz.has("id")) {
						values.put("id", biz.getInt("id"));
						// Only the name goes through Utils.escapeEdgeHTML; the other text fields
						// are stored as they arrive.
						values.put("name", Utils.escapeEdgeHTML(biz.optString("name")));
						values.put("featured", biz.optString("featured"));
						values.put("summary", biz.optString("summary"));
						values.put("alpha", biz.optString("alpha"));
						values.put("address1", biz.optString("address1"));
						values.put("address2", biz.optString("address2"));
						values.put("city", biz.optString("city"));
						values.put("region", biz.optString("region"));
						values.put("zip", biz.optString("zip"));
						values.put("phone", biz.optString("phone"));
						values.put("email", biz.optString("email"));
						values.put("url", biz.optString("url"));
						
						values.put("description", biz.optString("desc"));
						// optDouble gives NaN when lat or lon is absent or not numeric, and that
						// NaN is what goes into the values.
						values.put("latitude", biz.optDouble("lat"));
						values.put("longitude", biz.optDouble("lon"));
						values.put("photo", biz.optString("photo"));
						if (temporary) {
 							values.put("temporary", "1");
						} else {
							values.put("temporary", "0");
						}
						db.mDb.insert("Businesses", null, values);

						JSONArray ta = biz.optJSONArray("translations");
						if (ta != null) {
							for (int j=0; j<ta.length(); j++) {
								JSONObject to = ta.getJSONObject(j);
								ContentValues tv = new ContentValues();
								if (to.has("id")) {
									tv.put("biz_id", biz.getInt("id"));
									tv.put("language_id", to.getInt("id"));
									// The translated summary and description default to empty
									// strings when absent. The feed key is "desc", while the
									// column is description.
									tv.put("summary", to.optString("summary", ""));
									tv.put("description", to.optString("desc", ""));
									db.mDb.insert("BusinessTranslations", null, tv);
								}
							}
						}
		
						JSONArray cats = biz.optJSONArray("categories");
						if (cats != null) {
							for (int j=0; j<cats.length(); j++) {
								ContentValues tv = new ContentValues();
								tv.put("business_id", biz.getInt("id"));
								// Category and location entries are bare ids; a non-numeric entry
								// is mapped to 0 instead of stopping the load.
								tv.put("category_id", cats.optInt(j, 0));
								db.mDb.insert("BusinessCategoryMap", null, tv);
							}
						}

						JSONArray locs = biz.optJSONArray("locations");
						if (locs != null) {
							for (int j=0; j<locs.length(); j++) {
								ContentValues tv = new ContentValues();
								tv.put("business_id", biz.getInt("id"));
								tv.put("location_id", locs.optInt(j, 0));
								db.mDb.insert("BusinessLocationMap", null, tv);
							}
						}
						
						JSONArray fa = biz.optJSONArray("custom_fields");
						if (fa != null) {
							for (int j=0; j<fa.length(); j++) {
								JSONObject field = fa.getJSONObject(j);
								ContentValues tv = new ContentValues();
								if (field.has("id")) {
									tv.put("business_id", biz.getInt("id"));
									tv.put("field_id", field.getInt("id"));
									// getString throws when "value" is missing, which aborts the
									// rest of the load. Rows inserted so far are rolled back.
									tv.put("value", field.getString("value"));
									db.mDb.insert("BusinessCustomFieldMatrix", null, tv);
								}
							}
						}
					}
				}
				success = true;
				// Temporary loads record no load time. City loads store the current time, in
				// milliseconds since the epoch, under category "biz".
				if (temporary == false) {
					ContentValues values = new ContentValues();
					values.put("category", "biz");
					values.put("loaded_at", (new Date()).getTime());
					db.mDb.replace("Loaded", null, values);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception reading JSON data:"+ e.getMessage());
			success = false;
		} finally {
			if (success) db.mDb.setTransactionSuccessful();
			db.mDb.endTransaction();
			if (notify != null) notify.dataSetChanged("biz");
		}
	}
}
