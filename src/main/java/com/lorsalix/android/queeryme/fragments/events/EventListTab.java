/*
 * A pager page that shows one scope (a single day, upcoming or all) of an EventGroup in a
 * one-column RecyclerView through EventListAdapter. newInstance sets the group and day directly on
 * the fragment and also puts the scope and day into its arguments. onCreate reads those arguments
 * back to build the adapter, and setRetainInstance keeps the fragment, with its group field,
 * across configuration changes. Pull-to-refresh stops the indicator at once and sends the
 * "request-event-refresh" local broadcast that EventListFragment listens for.
 */
package com.lorsalix.android.queeryme.fragments.events;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.activity.MainActivity;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.events.EventGroup;

import org.joda.time.DateTime;

public class EventListTab extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DataVault.DataSetNotifier {
    private static final String TAG = "EventListTab";

    public boolean valid = true;
    private EventGroup group;
    private int scope = -1;

    private RecyclerView rv;
    private GridLayoutManager layoutMgr;
    protected EventListAdapter adapter;
    protected EventListTab tab = this;
    protected SwipeRefreshLayout swiper;

    private DateTime day;
    private int prevTotalItemCount;


    /**
     * setDay runs here before onCreate, while the adapter is still null, so only the field is set.
     * onCreate then rebuilds the day from the "day" argument.
     */
    static EventListTab newInstance(EventListFragment parent, EventGroup group, int scope, DateTime day) {
        EventListTab fragment = new EventListTab();
        fragment.setGroup(group);
        fragment.setDay(day);

        Bundle args = new Bundle();
        args.putInt("scope", scope);
        if (day != null) {
            args.putLong("day", day.getMillis());
        }

        fragment.setArguments(args);


        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = "events";
        Bundle args = getArguments();
        if (args != null) {
            scope = args.getInt("scope");
            // The day is optional. Without it, day stays null and the adapter gets a null selected
            // day.
            if (args.containsKey("day")) {
                long mills = args.getLong("day");
                day = new DateTime(mills);
            }
            type = args.getString("type");
        }

        // Created once per retained instance, so a configuration change rebuilds only the views
        // and reuses this adapter.
        adapter = new EventListAdapter(this, group, scope, day);


        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.tab_event_list, container, false);

        swiper = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swiper.setOnRefreshListener(this);

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.list);
        rv.setAdapter(adapter);

        GridLayoutManager layoutMgr = new GridLayoutManager(getContext(), 1);
        rv.setLayoutManager(layoutMgr);

        // Rebuilds the list from the group's current data each time the view is created.
        dataUpdated();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, ">>> onStart <<<");

    }


    public void dataUpdated() {
        adapter.dataUpdated();
    }

    @Override
    public void onRefresh() {
        Log.e(TAG, "Refreshing the list!");
        // Turning the indicator off in a posted runnable hides it right after the gesture, without
        // waiting for new data.
        swiper.post(new Runnable() {
            public void run() {
                swiper.setRefreshing(false);
            }
        });
        // EventListFragment's receiver answers this broadcast by calling requestNewData.
        MainActivity.localBroadcast(getContext(), "request-event-refresh");



    }

    @Override
    public void dataSetChanged(String name) {

    }

    public EventGroup getGroup() {
        return group;
    }

    public void setGroup(EventGroup group) {
        this.group = group;
    }

    public DateTime getDay() {
        return day;
    }

    /**
     * Once onCreate has built the adapter, setting a day rebuilds the list immediately.
     */
    public void setDay(DateTime day) {
        this.day = day;
        if (adapter != null) {
            adapter.setDay(day);
        }
    }
}
