/*
 * Hosts an events screen that pairs a compact month calendar with a tabbed pager of event lists.
 * onCreate picks the EventGroup subclass from the "type" argument and builds the pager adapter.
 * onCreateView wires up the tabs and the calendar, and onStart asks the group to refresh, showing
 * a spinner while it loads. The group reports back through dataSetChanged, which dismisses the
 * spinner, relabels the tabs and re-marks calendar days. Calendar taps and month scrolls go
 * through updateDay, which records startDay, passes the day to the pager adapter and relabels the
 * first tab. A local "request-event-refresh" broadcast forces a reload.
 */
package com.lorsalix.android.queeryme.fragments.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.events.AppEventGroup;
import com.lorsalix.android.queeryme.data.events.ConferenceEventGroup;
import com.lorsalix.android.queeryme.data.events.Event;
import com.lorsalix.android.queeryme.data.events.EventGroup;
import com.lorsalix.android.queeryme.data.events.HubEventGroup;
import com.lorsalix.android.queeryme.data.events.ScreeningEventGroup;
import com.lorsalix.android.queeryme.data.events.StandardEventGroup;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;
import com.lorsalix.android.queeryme.ui.compactcalendar.CalEvent;
import com.lorsalix.android.queeryme.ui.compactcalendar.CompactCalendarView;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class EventListFragment extends CoreFragment implements CompactCalendarView.CompactCalendarViewListener, DataVault.DataSetNotifier, TabLayout.OnTabSelectedListener {
    private static final String TAG="EventListFragment";
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private EventListPagerAdapter adapter;

    private EventGroup eventGroup;
    private LinearLayout calSection;
    private CompactCalendarView calendar;
    private TextView calTitle;
    private TextView calSubTitle;
    private ListView listView;
    private SimpleProgressDialog progressSpinner;
    /**
     * The default "events" falls through to StandardEventGroup below.
     */
    private String listType = "events";
    private int category = 0;
    private int hubID = -1;
    private int trackID = -1;
    private int otherAppID = -1;

    private boolean showLocation = true;
    private boolean showTime = true;
    private boolean fastForward = false;

    /**
     * Millis of the selected day. Zero means no day has been selected or restored yet.
     */
    private long startDay = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The restored day is applied to the calendar in onCreateView.
            startDay = savedInstanceState.getLong("saved_day");
        }

        Bundle args = getArguments();
        // Once arguments exist, a missing key reads as 0, false or null, so the field defaults
        // above (-1 ids, true flags) hold only when there are no arguments at all. A null type is
        // handled just below.
        if (args != null) {
            title = args.getString("title");
            listType = args.getString("type");
            category = args.getInt("category");
            hubID = args.getInt("hub_id");
            trackID = args.getInt("track_id");
            otherAppID = args.getInt("app_id");
            showTime = args.getBoolean("show_time");
            showLocation = args.getBoolean("show_loc");
            fastForward = args.getBoolean("fast_forward");
            setTitle(title);
        }
        if (listType == null) {
            listType = "events";
        }
        // Types are matched ignoring case. Any unrecognized type gets a StandardEventGroup for the
        // category.
        if (listType.equalsIgnoreCase("screening")) {
            eventGroup = new ScreeningEventGroup(category);
        } else if (listType.equalsIgnoreCase("hubevents")) {
            eventGroup = new HubEventGroup(hubID);
        } else if (listType.equalsIgnoreCase("appevents")) {
            eventGroup = new AppEventGroup(otherAppID);
        } else if (listType.equalsIgnoreCase("conference")) {
            eventGroup = new ConferenceEventGroup(category, trackID);
        } else {
            eventGroup = new StandardEventGroup(category);
        }

        adapter = new EventListPagerAdapter(this, getChildFragmentManager(), eventGroup);
        // Registered in onCreate and unregistered in onDestroy, so refresh broadcasts are received
        // for the fragment's whole lifetime, not just while it is visible.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver,
                new IntentFilter("request-event-refresh"));
   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_calendar, container, false);
        setUpToolbar(view, false, false);
        viewPager = (ViewPager) view.findViewById(R.id.tab_view);
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        // Labels the tabs with today's date for now. updateDay below relabels them with the
        // calendar's current day.
        updateTabs(new Date());

        calSection = (LinearLayout) view.findViewById(R.id.calendarSection);

        //Set compact calendar listener
        calendar = (CompactCalendarView) view.findViewById(R.id.calendar);
        calendar.setListener(this);
        calendar.setShouldShowMondayAsFirstDay(false);


        // Zero means no saved day, so the calendar keeps its own default date.
        if (startDay != 0) {
            //Restore the saved day
            calendar.setCurrentDate(new Date(startDay));
        }

        calTitle = (TextView) view.findViewById(R.id.calTitle);
        calSubTitle = (TextView) view.findViewById(R.id.calSubTitle);
        if (calSubTitle != null) {
            calSubTitle.setText(title);
        }

        // These run after the adapter, tabs and calendar are all in place, because updateDay uses
        // the adapter and the tabs, and updateEvents uses the calendar.
        updateMonth(calendar.getFirstDayOfCurrentMonth());
        updateDay(calendar.getCurrentDay());
        updateEvents();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The spinner appears only when refresh returns true. dataSetChanged dismisses it when the
        // group reports back.
        if (eventGroup.refresh(getContext(), this)) {
            progressSpinner = new SimpleProgressDialog(getContext());
            progressSpinner.show();
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Got message");
            requestNewData();
        }
    };


    public void requestNewData() {
        // Forces a reload and redraws straight away with the data the group already holds.
        // dataSetChanged redraws again when the new data arrives.
        if (eventGroup.forceRefresh(getContext(), this)) {
            progressSpinner = new SimpleProgressDialog(getContext());
            progressSpinner.show();
        }

        //Refresh views

        adapter.notifyDataSetChanged();

        updateEvents();
    }


    @Override
    public void onResume() {
        super.onResume();
       logActivity("Event List");
    }

    @Override
    public void dataSetChanged(String name) {
        Log.e(TAG, "Data set has been changed:"+name);
        if (progressSpinner != null) {
            progressSpinner.dismiss();
        }
        adapter.notifyDataSetChanged();

        // Uses startDay, which updateDay has already set, so the first tab keeps the selected day
        // instead of jumping back to today.
        updateTabs(new Date(startDay));
        updateEvents();
    }


    @Override
    public void onDayClick(Date dateClicked) {
        calendar.getEvents(dateClicked);
        updateDay(dateClicked);

        // Switches to the first tab, the one labeled with the selected day, so the tapped day's
        // list becomes visible.
        TabLayout.Tab theTab = tabLayout.getTabAt(0);
        theTab.select();

    }

    @Override
    public void onMonthScroll(Date firstDayOfNewMonth) {
        updateMonth(firstDayOfNewMonth);
        // Scrolling to another month selects its first day. Scrolling back to the current month
        // selects today instead, and moves the calendar's own selection there too.
        Date theDay = firstDayOfNewMonth;
        DateTime dt = new DateTime (firstDayOfNewMonth);
        DateTime today = new DateTime();
        if (dt.getYear() == today.getYear() && dt.getMonthOfYear()==today.getMonthOfYear()) {
            Log.d(TAG, "Looks like they're back to THIS month.");
            calendar.setCurrentDate(today.toDate());
            theDay = today.toDate();

        }
        updateDay(theDay);
    }

    private void updateMonth(Date date) {
        if (calTitle != null) {
            DateTime dt = new DateTime(date.getTime());
            // Shows the month name, in the default locale, followed by the year.
            calTitle.setText(dt.monthOfYear().getAsText() + " " + dt.getYear());
        }
    }

    /**
     * Tab 0 gets the month name and day number, and tabs 1 and 2 get translated labels. The null
     * checks cover a tab layout with fewer tabs.
     */
    private void updateTabs(Date date) {
        DateTime dt = new DateTime(date.getTime());

        TabLayout.Tab theTab = tabLayout.getTabAt(0);
        if (theTab != null) {
            theTab.setText(dt.monthOfYear().getAsText() + " " + dt.dayOfMonth().getAsText());
        }
        theTab = tabLayout.getTabAt(1);
        if (theTab != null) {
            theTab.setText(DataVault.translateString("All Upcoming"));
        }
        theTab = tabLayout.getTabAt(2);
        if (theTab != null) {
            theTab.setText(DataVault.translateString("All"));
        }

    }


    private void updateDay(Date date) {
        DateTime dt = new DateTime(date.getTime());
        // Recorded here so that dataSetChanged and later relabels reuse the last selected day.
        startDay = date.getTime();
        adapter.dataChanged(new DateTime(date));
        updateTabs(date);
    }

    /**
     * Marks every calendar day an event touches, from midnight of its start day through its end
     * timestamp. An event running from 22:00 on day 1 to 01:00 on day 3 marks days 1, 2 and 3. Day
     * 4's midnight is past the end, so the loop stops there.
     */
    private void updateEvents() {
        List<Event> events =  eventGroup.getAllEvents();
        if (events != null) {
            // Clears old markers first so repeated calls do not stack duplicate marks.
            calendar.removeAllEvents();
            calendar.setCurrentDayIndicatorStyle(CompactCalendarView.NO_FILL_LARGE_INDICATOR);
            //Mark every day each event spans
            for (Event event : events) {
                DateTime end = new DateTime(event.getBeginTimestamp());
                end = end.withTime(0, 0, 0, 0);
                CalEvent cal = new CalEvent(Color.BLUE, end.getMillis());
                calendar.addEvent(cal, false);
                end = end.plusDays(1);

                while (end.getMillis() <= event.getEndTimestamp()) {
                    cal = new CalEvent(Color.BLUE, end.getMillis());
                    calendar.addEvent(cal, false);
                    end = end.plusDays(1);

                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "Saving the instance state.");
        super.onSaveInstanceState(outState);
        // Saves the calendar's selected day. onCreate reads it back into startDay.
        outState.putLong("saved_day", calendar.getCurrentDay().getTime());
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

}
