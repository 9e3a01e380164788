/*
 * Loads the definitions of business custom fields into BusinessCustomFields and their names per
 * language into BusinessFieldTranslations. Everything runs in one transaction, which commits only
 * if the whole "fields" array is processed. An error reply shows a dialog and stores nothing. The
 * "biz_fields" data set is reported as changed whether or not the load succeeded.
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

public class BizFieldsReader extends JSONReader {
	private static String TAG = "BizFieldsReader";

	public BizFieldsReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify) {
		super(c, db, folder, notify);
		setFilename("business_customfields.json");
	}

	public void dataReceived(String name, JSONObject file) {
		Log.e(TAG, "Biz fields read complete.");

		try {
			db.mDb.beginTransaction();
			if (JSONError.handleGenericError(context, file)) {
				success = false;
			} else {
				JSONArray fields = file.getJSONArray("fields");
				for (int i=0; i<fields.length(); i++) {
					JSONObject field = fields.getJSONObject(i);
					ContentValues values = new ContentValues();
					if (field.has("id")) {
						values.put("id", field.getInt("id"));
						values.put("name", field.optString("name"));
						db.mDb.insert("BusinessCustomFields", null, values);

						JSONArray ta = field.optJSONArray("translations");
						if (ta != null) {
							for (int j=0; j<ta.length(); j++) {
								// getJSONObject throws if a translation entry is not an object,
								// which stops the load and rolls all of it back.
								JSONObject to = ta.getJSONObject(j);
								ContentValues tv = new ContentValues();
								if (to.has("id")) {
									// field_id repeats the parent field's id, which links each
									// translation row to the field row inserted above. A missing
									// name becomes an empty string.
									tv.put("field_id", field.getInt("id"));
									tv.put("language_id", to.getInt("id"));
									tv.put("name", to.optString("name", ""));
									db.mDb.insert("BusinessFieldTranslations", null, tv);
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
			if (notify != null) notify.dataSetChanged("biz_fields");
		}
	}
}
