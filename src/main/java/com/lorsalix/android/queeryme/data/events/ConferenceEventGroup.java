/*
 * Exposes conference events filtered by a category and a track through the EventGroup interface,
 * passing each call on to DataVault. Refreshing ignores both filters and reloads conference events
 * as a whole, so the filters apply only when lists are read.
 */
package com.lorsalix.android.queeryme.data.events;

import android.content.Context;

import com.lorsalix.android.queeryme.data.DataVault;

import java.util.List;

import org.joda.time.DateTime;

public class ConferenceEventGroup implements EventGroup {

	private int category = 0;
	private int track = 0;
	
	/**
	 * Create a new group of conference events.
	 */
	public ConferenceEventGroup(int cat, int t) {
		// Category comes first as an argument but is stored second; each reader passes category
		// before track to getConferenceEventList.
		track = t;
		category = cat;
	}
	
	@Override
	public boolean refresh(Context c, DataVault.DataSetNotifier fragment) {
		return DataVault.refreshConferenceEvents(c, fragment, false, true);
	}

	@Override
	public boolean forceRefresh(Context c, DataVault.DataSetNotifier fragment) {
		return DataVault.refreshConferenceEvents(c, fragment, true, true);
	}

	@Override
	public List<Event> getAllEvents() {
		return DataVault.getConferenceEventList(category, track, false);
	}

	@Override
	public List<Event> getUpcomingEvents() {
		return DataVault.getConferenceEventList(category, track, true);
	}

	@Override
	public List<Event> getDayEvents(DateTime day) {
		return DataVault.getConferenceEventList(category, track, day);
	}

}
