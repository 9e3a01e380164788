/*
 * Declares a source of event lists with two refresh calls, which take a context and a notifier,
 * and three readers that return all, upcoming or one day's events.
 */
package com.lorsalix.android.queeryme.data.events;

import android.content.Context;

import com.lorsalix.android.queeryme.data.DataVault;

import java.util.List;

import org.joda.time.DateTime;

public interface EventGroup {
	public boolean refresh(Context c, DataVault.DataSetNotifier fragment);
	public boolean forceRefresh(Context c, DataVault.DataSetNotifier fragment);
	public List<Event> getAllEvents();
	public List<Event> getUpcomingEvents();
	public List<Event> getDayEvents(DateTime day);
}
