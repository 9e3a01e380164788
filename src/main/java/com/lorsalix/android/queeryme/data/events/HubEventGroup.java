/*
 * Exposes the events of one hub, chosen by the ID given at construction, through EventGroup; each
 * method passes that ID to a static DataVault call.
 */
package com.lorsalix.android.queeryme.data.events;

import android.content.Context;

import com.lorsalix.android.queeryme.data.DataVault;

import java.util.List;

import org.joda.time.DateTime;

public class HubEventGroup implements EventGroup {

	private int hubID = 0;

	/**
	 * Create a new group of hub events.
	 */
	public HubEventGroup(int hID) {
		hubID = hID;
	}

	@Override
	public boolean refresh(Context c, DataVault.DataSetNotifier fragment) {
		// refresh and forceRefresh differ only in the fourth argument, false here and true there,
		// and both pass true as the last.
		return DataVault.refreshHubEvents(c, fragment, hubID, false, true);
	}
	
	@Override
	public boolean forceRefresh(Context c, DataVault.DataSetNotifier fragment) {
		return DataVault.refreshHubEvents(c, fragment, hubID, true, true);
	}

	@Override
	public List<Event> getAllEvents() {
		return DataVault.getHubEventList(hubID, false);
	}

	@Override
	public List<Event> getUpcomingEvents() {
		return DataVault.getHubEventList(hubID, true);
	}

	@Override
	public List<Event> getDayEvents(DateTime day) {
		return DataVault.getHubEventList(hubID, day);
	}

}
