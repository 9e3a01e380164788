/*
 * Wraps JSONTask so that a named JSON fetch can run either on an AsyncTask background thread or
 * synchronously through immediate(). In both cases the result goes to a JSONNotifier, tagged with
 * the request name.
 */
package com.lorsalix.android.queeryme.json;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class LoadJSONTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "LoadJSONTask";

	public interface JSONNotifier {
		public void dataReceived(String name, JSONObject json);
	}

	private String url;
	private JSONNotifier notify;
	private JSONObject result;
	private String name;
	private Map<String, String> urlparams;

	public LoadJSONTask(String name, String url, Map<String, String> params, JSONNotifier notifier) {
		this.name = name;
		this.url = url;
		this.notify = notifier;
		this.urlparams = params;
	}

	@Override
	protected Void doInBackground(Void... params) {
		JSONTask task = new JSONTask(url, urlparams);
		try {
			result = task.call();
		} catch (Exception e) {
			Log.e(TAG, "Exeption while loading JSON:", e);
			// A failed fetch still reaches onPostExecute, which then hands null to the notifier.
			result = null;
		}
		return null;
	}

	/**
	 * Runs on the calling thread. The notifier is called only when the fetch succeeds. A false
	 * return means an exception was thrown, and that includes one thrown by the notifier itself.
	 */
	public boolean immediate() {
		JSONTask task = new JSONTask(url, urlparams);
		try {
			result = task.call();
			if (notify != null) notify.dataReceived(name, result);
		} catch (Exception e) {
			Log.e(TAG, "Exeption while loading JSON:", e);
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Void res) {
		if (notify != null) notify.dataReceived(name, result);
	}
}
