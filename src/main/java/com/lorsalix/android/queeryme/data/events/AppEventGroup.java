/*
 * Exposes the events of one app, chosen by the ID given at construction, through the EventGroup
 * interface. Each method passes that ID to a static DataVault call, so the group holds no events
 * itself and only reads what DataVault has stored.
 */
package com.lorsalix.android.queeryme.data.events;

import android.content.Context;

import com.lorsalix.android.queeryme.data.DataVault;

import java.util.List;

import org.joda.time.DateTime;

public class AppEventGroup implements EventGroup {

	private int appID = 0;

	/**
	 * Create a new group of app events.
	 */
	public AppEventGroup(int aID) {
		appID = aID;
	}
	
	@Override
	public boolean refresh(Context c, DataVault.DataSetNotifier fragment) {
		// refresh and forceRefresh differ only in the fourth argument, false here and true there,
		// and both pass true as the last.
		return DataVault.refreshOtherAppEvents(c, fragment, appID, false, true);
	}

	@Override
	public boolean forceRefresh(Context c, DataVault.DataSetNotifier fragment) {
		return DataVault.refreshOtherAppEvents(c, fragment, appID, true, true);
	}

	@Override
	public List<Event> getAllEvents() {
		return DataVault.getAppEventList(appID, false);
	}

	@Override
	public List<Event> getUpcomingEvents() {
		return DataVault.getAppEventList(appID, true);
	}

	@Override
	public List<Event> getDayEvents(DateTime day) {
		return DataVault.getAppEventList(appID, day);
	}

}
