/*
 * Loads one event by ID and reports it to a DataRequestNotifier, using DataVault's stored copy
 * when present and otherwise fetching it from the network. The request registers itself as the
 * reader's DataSetNotifier, so dataSetChanged runs after the fetch, reads the event from DataVault
 * again and passes it on, null if it is still not found.
 */
package com.lorsalix.android.queeryme.data.events;

import android.content.Context;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.json.feeds.EventReader;

public class EventRequest implements DataVault.DataSetNotifier {

	private int id;
	private boolean loading = false;
	private DataVault.DataRequestNotifier notify;
	private Event e = null;
	
	public EventRequest(Context c, int id, DataVault.DataRequestNotifier notifier) {
		this.id = id;
		this.notify = notifier;
		
		// try the already stored event first
		e = DataVault.getEvent(id);
		if (e != null) {
			// In this case the notifier is called from inside the constructor, before the caller
			// holds the new object.
			if (notify != null)
				notify.dataRequestResponse(e);
			loading = false;
		} else {
			// need to fetch from the network
			String script = "get_events.php?appID=" + Common.APPLICATION_ID +
					"&eventID=" + id + "&languageID=" + DataVault.getLanguageID();
			EventReader reader = new EventReader(c, DataVault.getDB(),
					Common.APPS_URL, script, null, this);
			reader.go(true);
			loading = true;
		}
	}
	
	@Override
	public void dataSetChanged(String datasetname) {
		e = DataVault.getEvent(id);
		
		if (notify != null)
			notify.dataRequestResponse(e);
		
		loading = false;
	}
	
	public boolean isLoading() {
		return loading;
	}

}
