/*
 * Flattens an EventGroup into one list that mixes Event rows and DateTime section headers, chosen
 * by scope, and renders events with EventLinkCard and dates with SectionHeaderCard. The list is
 * empty after construction and is filled only by dataUpdated, which rebuilds it and notifies the
 * RecyclerView. setDay changes the selected day and rebuilds at once. The view-type values reuse
 * the scope constants: DAY_EVENTS marks event rows and UPCOMING_EVENTS marks header rows.
 */
package com.lorsalix.android.queeryme.fragments.events;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.events.Event;
import com.lorsalix.android.queeryme.data.events.EventGroup;
import com.lorsalix.android.queeryme.fragments.core.SectionHeaderCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/* package */ class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each constant is used both as a scope value and, in getItemViewType, as a view type.
     */
    public final static int DAY_EVENTS = 1;
    public final static int UPCOMING_EVENTS = 2;
    public final static int ALL_EVENTS = 3;


    /**
     * Holds Event and DateTime objects in display order, so an adapter position indexes this list
     * directly.
     */
    private List<Object> events;
    private Fragment frag;
    private EventGroup group;
    private int scope;
    /**
     * This is the selected day, not necessarily the current date. It feeds the DAY_EVENTS query
     * and every bound card.
     */
    private DateTime today;

    private boolean showLocation=true;
    private boolean showTime=true;


    EventListAdapter(Fragment frag, EventGroup group, int scope, DateTime day) {
        this.frag = frag;
        events = new ArrayList<>();
        this.group = group;
        this.scope = scope;
        this.today = day;
    }


    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (events != null) {
            Object o = events.get(position);
            if (o instanceof Event) {
                return DAY_EVENTS;
            } else if (o instanceof DateTime) {
                return UPCOMING_EVENTS;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;

        View itemView;

        switch (viewType) {
            case DAY_EVENTS:
                itemView = LayoutInflater.
                        from(viewGroup.getContext()).
                        inflate(R.layout.card_event_link, viewGroup, false);
                holder = new EventLinkCard(frag, itemView);
                break;
            case UPCOMING_EVENTS:
                itemView = LayoutInflater.
                        from(viewGroup.getContext()).
                        inflate(R.layout.card_section, viewGroup, false);
                holder = new SectionHeaderCard(itemView);
                break;
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EventLinkCard) {
            EventLinkCard card = (EventLinkCard) holder;
            // The day is set before the event so that a tap on the card carries the selected day
            // to the detail screen.
            card.setDay(today);
            Event data = (Event) events.get(position);
            card.setEvent(data);
        } else if (holder instanceof SectionHeaderCard) {
            SectionHeaderCard card = (SectionHeaderCard) holder;
            DateTime date = (DateTime) events.get(position);
            // The pattern "MMM dd, yyyy" gives an abbreviated month, a zero-padded day and a
            // four-digit year.
            SimpleDateFormat fmt = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
            card.setText(fmt.format(date.getMillis()));
        }

    }


    /**
     * Rebuilds the list for the current scope: all events, upcoming events, or the events of the
     * selected day. A header is inserted before each new calendar day, except in DAY_EVENTS.
     */
    public void dataUpdated() {
        DateTime thisDay;
        // Midnight at the start of the current day, in the default zone. It is used only to pull
        // upcoming events that began earlier forward to today.
        thisDay = new DateTime().withTimeAtStartOfDay();


        events.clear();
        List<Event> dataSet = null;
        if (this.scope == ALL_EVENTS) {
            dataSet = this.group.getAllEvents();
        } else if (this.scope == UPCOMING_EVENTS) {
            dataSet = this.group.getUpcomingEvents();
        } else if (this.scope == DAY_EVENTS) {
            dataSet = this.group.getDayEvents(this.today);
        }

        // Starts at the current instant, so the first event's noon-aligned date almost always
        // differs from it and gets a header. Only consecutive events on the same day share a
        // header, so the data set must be ordered by day to avoid repeated headers.
        DateTime lastDate = new DateTime();
        if (dataSet != null) {
            for (Event event : dataSet) {

                DateTime date = new DateTime(event.getBeginTimestamp());
                //Set time to noon
                date = new DateTime(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth(), 12, 0);
                if (scope == UPCOMING_EVENTS && date.isBefore(thisDay)) {
                    //Group events that began before today under today
                    date = new DateTime(thisDay.getYear(), thisDay.getMonthOfYear(), thisDay.getDayOfMonth(), 12, 0);
                }
                // Because every date was moved to noon, events at 09:00 and 18:00 on the same day
                // compare equal, and only the first one adds a header.
                if (!date.isEqual(lastDate)) {
                    // DAY_EVENTS covers a single day, so it skips headers but still tracks
                    // lastDate.
                    if (scope != DAY_EVENTS) {
                        events.add(date);
                    }
                    lastDate = date;
                }
                events.add(event);
            }
        }
        // The whole list may have changed shape, so every row is rebound.
        notifyDataSetChanged();
    }

    public void setShowLocation(boolean showLocation) {
        this.showLocation = showLocation;
    }


    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    /**
     * Rebuilds immediately, even for scopes that do not use the day.
     */
    public void setDay(DateTime day) {
        this.today = day;
        dataUpdated();
    }
}
