/*
 * Shows an error dialog when a JSON reply from the server reports failure, and tells the caller
 * whether a dialog was shown.
 */
package com.lorsalix.android.queeryme.json;

import android.content.Context;

import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;

import org.json.JSONObject;

public class JSONError {
	static public boolean handleGenericError(Context context, JSONObject result) {
		try {
			// A missing "success" key gives an empty string here, so only an explicit false counts
			// as an error; case is ignored, so "FALSE" matches too.
			if (result.optString("success").equalsIgnoreCase("false")) {
				if (result.getString("msg").length() > 0) {
					Utils.showErrorDialog(context, DataVault.translateString(result.getString("msg")));
				} else {
					Utils.showErrorDialog(context, DataVault.translateString("Unknown error."));
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
