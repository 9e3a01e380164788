/*
 * Exposes this application's events in one category through EventGroup, passing null as the type
 * where ScreeningEventGroup passes "Film Screening". Refreshing goes through refreshEvents and
 * ignores the category, which applies only when lists are read.
 */
package com.lorsalix.android.queeryme.data.events;

import android.content.Context;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.data.DataVault;

import java.util.List;

import org.joda.time.DateTime;

public class StandardEventGroup implements EventGroup {

	private int category = 0;
	
	/**
	 * Create a new group of standard events.
	 */
	public StandardEventGroup(int cat) {
		category = cat;
	}
	
	@Override
	public boolean refresh(Context c, DataVault.DataSetNotifier fragment) {
		return DataVault.refreshEvents(c, fragment, false, true);
	}

	@Override
	public boolean forceRefresh(Context c, DataVault.DataSetNotifier fragment) {
		return DataVault.refreshEvents(c, fragment, true, true);
	}

	@Override
	public List<Event> getAllEvents() {
		// The three readers differ only in their last argument: false for all events, true for
		// upcoming ones, or a day.
		return DataVault.getEventList(Common.APPLICATION_ID, null, category, false);
	}

	@Override
	public List<Event> getUpcomingEvents() {
		return DataVault.getEventList(Common.APPLICATION_ID, null, category, true);
	}

	@Override
	public List<Event> getDayEvents(DateTime day) {
		return DataVault.getEventList(Common.APPLICATION_ID, null, category, day);
	}

}
