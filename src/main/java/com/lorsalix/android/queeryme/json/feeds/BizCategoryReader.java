/*
 * Loads business categories into BusinessCategory, with child rows in BusinessCategoryCities and
 * BusinessCategoryTranslations keyed by the category id, all in one transaction. An error reply or
 * any exception rolls back the whole batch. The "biz_cat" data set is reported as changed either
 * way. A category with no "id" is skipped together with its cities and translations.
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

public class BizCategoryReader extends JSONReader {
	private static String TAG = "BizCategoryReader";

	public BizCategoryReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify) {
		super(c, db, folder, notify);
		setFilename("business_categories.json");
	}

	public void dataReceived(String name, JSONObject file) {
		Log.e(TAG, "Biz cat read complete.");
		try {
			db.mDb.beginTransaction();
			if (JSONError.handleGenericError(context, file)) {
				success = false;
			} else {
				JSONArray cats = file.getJSONArray("categories");
				for (int i=0; i<cats.length(); i++) {
					JSONObject cat = cats.getJSONObject(i);
					ContentValues values = new ContentValues();
					if (cat.has("id")) {
						values.put("id", cat.getInt("id"));
						values.put("name", cat.optString("name"));
						values.put("icon", cat.optString("icon"));
						// The feed's "order" key is stored as displayOrder; a missing or
						// non-numeric value becomes 0.
						values.put("displayOrder", cat.optInt("order"));
						db.mDb.insert("BusinessCategory", null, values);

						JSONArray cities = cat.optJSONArray("cities");
						if (cities != null) {
							for (int j=0; j<cities.length(); j++) {
								ContentValues tv = new ContentValues();
								tv.put("category_id", cat.getInt("id"));
								// Each city is a bare number. A non-numeric entry is stored as
								// city 0 instead of failing the load; for example, [3,"x"] gives
								// rows for cities 3 and 0.
								tv.put("city_id", cities.optInt(j, 0));
								db.mDb.insert("BusinessCategoryCities", null, tv);
							}
						}

						JSONArray ta = cat.optJSONArray("translations");
						if (ta != null) {
							for (int j=0; j<ta.length(); j++) {
								JSONObject to = ta.getJSONObject(j);
								ContentValues tv = new ContentValues();
								// Translation ids are language ids. Entries without one are
								// skipped, and a missing name is stored as an empty string.
								if (to.has("id")) {
									tv.put("category_id", cat.getInt("id"));
									tv.put("language_id", to.getInt("id"));
									tv.put("name", to.optString("name", ""));
									db.mDb.insert("BusinessCategoryTranslations", null, tv);
								}
							}
						}
					}
				}
				success = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception reading JSON data:"+ e.getMessage());
			success = false;
		} finally {
			if (success) db.mDb.setTransactionSuccessful();
			db.mDb.endTransaction();
			if (notify != null) notify.dataSetChanged("biz_cat");
		}
	}
}
