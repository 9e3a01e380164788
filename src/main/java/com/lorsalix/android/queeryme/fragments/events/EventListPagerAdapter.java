package com.lorsalix.android.queeryme.fragments.events;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.events.EventGroup;

import org.joda.time.DateTime;

/**
 * Gives the three pages of the events screen: the chosen day, all upcoming events and all
 * events. Only the day page gets the chosen day; the other two list the whole group.
 */
public class EventListPagerAdapter extends FragmentPagerAdapter {
    /**
     * There is one page per scope. getItem maps positions 0, 1 and 2 to scopes 1, 2 and 3.
     */
    private static final int PAGES = 3;

    private EventListFragment parent;
    private EventGroup group;

    /**
     * Never null: the day page asks the group for that day's events.
     */
    private DateTime day = new DateTime();

    /**
     * The day page, kept so a new day can be handed to it; null until the pager has made it.
     */
    private EventListTab dayTab;

    public EventListPagerAdapter(EventListFragment parent, FragmentManager fm, EventGroup group) {
        super(fm);
        this.parent = parent;
        this.group = group;
    }

    @Override
    public int getCount() {
        return PAGES;
    }

    @Override
    public Fragment getItem(int position) {
        // Scopes are 1-based: DAY_EVENTS, UPCOMING_EVENTS, ALL_EVENTS.
        int scope = position + 1;
        // Only the day scope gets the chosen day. The other two get null and list the whole group.
        EventListTab tab = EventListTab.newInstance(parent, group, scope,
                scope == EventListAdapter.DAY_EVENTS ? day : null);
        if (scope == EventListAdapter.DAY_EVENTS) {
            // This runs only when the manager holds no page at this position, so instantiateItem
            // also has to pick up the day page.
            dayTab = tab;
        }
        return tab;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The manager hands back a page it already holds (found by its tag) without calling
        // getItem, so the day page is picked up here and given the current day.
        Object item = super.instantiateItem(container, position);
        // Position 0 is the day page, because DAY_EVENTS is scope 1.
        if (position == EventListAdapter.DAY_EVENTS - 1 && item instanceof EventListTab) {
            dayTab = (EventListTab) item;
            handDay();
        }
        return item;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager re-attach every page after notifyDataSetChanged, so each
        // page rebuilds its list from the group.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // This uses the same shift from position to scope as getItem.
        switch (position + 1) {
            case EventListAdapter.DAY_EVENTS:
                // This gives the month text and the day number from the chosen day, for example
                // "March 5".
                return day.monthOfYear().getAsText() + " " + day.dayOfMonth().getAsText();
            case EventListAdapter.UPCOMING_EVENTS:
                return DataVault.translateString("All Upcoming");
            case EventListAdapter.ALL_EVENTS:
                return DataVault.translateString("All");
        }
        // A position past the three pages has no title.
        return null;
    }

    /**
     * A new day was chosen: it is kept for the day page made later, and handed to the day page
     * if it exists. A null day keeps the previous one.
     */
    void dataChanged(DateTime day) {
        if (day != null) {
            this.day = day;
        }
        if (dayTab != null) {
            handDay();
        }
    }

    /**
     * The caller must have set dayTab first; both callers check or assign it.
     */
    private void handDay() {
        // The arguments are kept in step too, as the page reads its day from them when it is
        // created.
        Bundle args = dayTab.getArguments();
        if (args != null) {
            // The day is stored as epoch milliseconds under the key "day".
            args.putLong("day", day.getMillis());
        }
        dayTab.setDay(day);
    }
}
