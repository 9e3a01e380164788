/*
 * Lists hotels in a grid with pull-to-refresh. onCreateView builds the swipe layout, the adapter
 * and an orientation-dependent grid. onStart loads data when the adapter is empty, and onRefresh
 * forces a reload. The fragment passes itself to DataVault as the DataSetNotifier, so a finished
 * load calls dataSetChanged, which stops the spinner and refills the adapter.
 */
package com.lorsalix.android.queeryme.fragments.hotels;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;

public class HotelListFragment extends CoreFragment implements SwipeRefreshLayout.OnRefreshListener,
        DataVault.DataSetNotifier {
    private static final String TAG = "HotelListFragment";
    private RecyclerView rv;
    private GridLayoutManager layoutMgr;

    protected SwipeRefreshLayout swiper;

    private HotelListAdapter adapter;

    public HotelListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Collect the parameters from the arguments
        Bundle b = getArguments();
        if (b != null) {
            title = b.getString("title");

            // The title comes only from the "title" argument; without arguments none is set.
            setTitle(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_hotel_list, parent, false);

        setUpToolbar(v,false, false);

        swiper = (SwipeRefreshLayout)v.findViewById(R.id.swipe);
        swiper.setOnRefreshListener(this);

        // A new adapter is made each time the view is built, so it starts empty and onStart
        // refills it.
        adapter = new HotelListAdapter(this);

        rv = (RecyclerView)v.findViewById(R.id.list);
        rv.setAdapter(adapter);

        // Grid column count depends on the orientation
        if (getActivity().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            // Column counts come from integer resources, so each orientation can use a different
            // grid width.
            int columns = getResources().getInteger(R.integer.portrait_grid);
            layoutMgr = new GridLayoutManager(getContext(), columns);
        } else {
            int columns = getResources().getInteger(R.integer.landscape_grid);
            layoutMgr = new GridLayoutManager(getContext(), columns);
        }

        rv.setLayoutManager(layoutMgr);

        // Ads are placed in the list_ad container of this layout.
        initAds((RelativeLayout)v.findViewById(R.id.list_ad));

        return v;
    }

    @Override
    public void onRefresh() {
        Log.e(TAG, "Refreshing the list!");
        // Empties the grid and asks DataVault for fresh hotels; the result arrives through
        // dataSetChanged.
        adapter.refreshItems(this);

        // Posting queues the spinner change on the view's UI thread instead of setting it inside
        // this callback.
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(true);
            }
        });
    }

    @Override
    public void dataSetChanged(String name) {
        // The name passed in is only logged; any notification is treated as the hotel list being
        // ready.
        Log.e(TAG, "Data set has been changed:"+name);

        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(false);
            }
        });

        // Pulls DataVault's current hotel list into the adapter and redraws the grid.
        adapter.refreshComplete();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Returns false whatever the superclass does, so menu items are not reported as handled
        // here.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // After returning from a detail page the view and adapter are new and empty, so loadItems
        // runs again and usually refills from DataVault's stored hotels without showing the
        // spinner.
        int num = adapter.getItemCount();
        if (num == 0)
            if (adapter.loadItems(this)) {
                swiper.post(new Runnable() {
                    @Override
                    public void run() {
                        swiper.setRefreshing(true);
                    }
                });
            }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs the list page on every resume, including returns from a hotel's detail page.
        logActivity("Hotel List");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
