/*
 * Exposes this application's film screenings in one category through EventGroup. Reads filter
 * DataVault's event list by Common.APPLICATION_ID, the type "Film Screening" and the category,
 * while refreshes reload screenings without regard to category.
 */
package com.lorsalix.android.queeryme.data.events;

import android.content.Context;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.data.DataVault;

import java.util.List;

import org.joda.time.DateTime;

public class ScreeningEventGroup implements EventGroup {

	private int category = 0;
	
	/**
	 * Create a new group of screening events.
	 */
	public ScreeningEventGroup(int cat) {
		category = cat;
	}
	
	@Override
	public boolean refresh(Context c, DataVault.DataSetNotifier fragment) {
		return DataVault.refreshScreenings(c, fragment, false, true);
	}

	@Override
	public boolean forceRefresh(Context c, DataVault.DataSetNotifier fragment) {
		return DataVault.refreshScreenings(c, fragment, true, true);
	}

	@Override
	public List<Event> getAllEvents() {
		// Uses the same type text that Event.isScreening and getPhotoURL test for, ignoring case.
		return DataVault.getEventList(Common.APPLICATION_ID, "Film Screening", category, false);
	}

	@Override
	public List<Event> getUpcomingEvents() {
		return DataVault.getEventList(Common.APPLICATION_ID, "Film Screening", category, true);		
	}

	@Override
	public List<Event> getDayEvents(DateTime day) {
		return DataVault.getEventList(Common.APPLICATION_ID, "Film Screening", category, day);
	}

}
