/*
 * Pairs an event with a day and orders items by calendar date alone, so the times within a day are
 * ignored.
 */
package com.lorsalix.android.queeryme.data.events;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

public class EventItem implements Comparable<EventItem> { 
	public Event event;
	public DateTime day;

	@Override
	public int compareTo(EventItem ei) {
		return DateTimeComparator.getDateOnlyInstance().compare(day, ei.day);
	}

}
