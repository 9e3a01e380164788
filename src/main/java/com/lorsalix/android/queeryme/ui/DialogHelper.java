/*
 * Static helpers for an indeterminate loading dialog and an error alert. createLoadingDialog keeps
 * the last dialog it made so that dismissLoadingDialog can close it, and dismissing does nothing
 * before any dialog has been created.
 */
package com.lorsalix.android.queeryme.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogHelper {
	private static ProgressDialog mDialog;

	public static Dialog createLoadingDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Loading...");
		mDialog.setIndeterminate(true);
		return mDialog;
	}

	public static void dismissLoadingDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public static void showErrorDialog(String errorText, Context context) {
		// Null or empty text falls back to "Unknown Error".
		final String message = (errorText == null || errorText.equals("")) ? "Unknown Error"
				: errorText;
		AlertDialog.Builder dbuilder = new AlertDialog.Builder(context);
		dbuilder.setMessage(message);
		dbuilder.setTitle("Error");
		dbuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dbuilder.setPositiveButton("OK", null);
		dbuilder.show();
	}

}
