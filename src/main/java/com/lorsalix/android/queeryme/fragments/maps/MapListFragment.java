/*
 * Shows the maps from DataVault as a grid of cards and lets the user pull to reload them. On
 * start, an empty adapter asks DataVault for maps, and a swipe clears the grid and starts a new
 * fetch. Either way DataVault later calls dataSetChanged, which stops the spinner and makes the
 * adapter take the current map list. The fragment itself is the DataVault notifier that is handed
 * to the adapter.
 */
package com.lorsalix.android.queeryme.fragments.maps;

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

/**
 * Fragment listing the available maps
 */

public class MapListFragment extends CoreFragment implements
        SwipeRefreshLayout.OnRefreshListener, DataVault.DataSetNotifier {

    private static final String TAG = "MapListFragment";

    private RecyclerView rv;
    private GridLayoutManager layoutMgr;
    private MapsListAdapter adapter;
    protected SwipeRefreshLayout swiper;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Getting the bundle, if available
        Bundle b = getArguments();
        if (b != null) {
            title = b.getString("title");
            setTitle( title );
        }

        // The fragment is not retained, so a configuration change builds a new fragment and
        // adapter, and onStart fills the new adapter again from DataVault.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map_list, parent, false);
        setUpToolbar(v, false, false);

        swiper = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
        swiper.setOnRefreshListener(this);

        // Initializing adapter to recycled view
        adapter = new MapsListAdapter(this);
        rv = (RecyclerView) v.findViewById(R.id.list);
        rv.setAdapter(adapter);

        // The grid has three columns in portrait and five in any other orientation.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            layoutMgr = new GridLayoutManager(getContext(), 3);
        else
            layoutMgr = new GridLayoutManager(getContext(), 5);

        // Layout Managers:
        rv.setLayoutManager(layoutMgr);

        // Connecting ads to the main view
        RelativeLayout ad = (RelativeLayout)v.findViewById(R.id.list_ad);
        initAds(ad);

        return v;
    }

    /**
     * Refresh gesture handler
     */

    @Override
    public void onRefresh() {

        Log.e(TAG, "Refreshing the list!");
        // refreshItems empties the grid right away; the maps come back only when dataSetChanged
        // calls refreshComplete.
        adapter.refreshItems( this );

        // Posting queues the spinner change on the view's message queue instead of setting it
        // during this call.
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        logActivity("Map List");
    }

    /**
     * Notification when data set has been changed - implemented in DataVault
     */

    @Override
    public void dataSetChanged(String name) {
        Log.e(TAG,"Data set has been changed:"+name);

        // The name is only logged, so any data set change reloads the map list.
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(false);
            }
        });
        adapter.refreshComplete();
    }

    /**
     * Options menu management
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ){
        super.onOptionsItemSelected(item);
        // Returning false leaves the item unhandled here after the base class has seen it.
        return false;
    }

    /**
     * Loads the maps when the list is still empty
     */

    @Override
    public void onStart() {
        super.onStart();

        // A fresh adapter starts empty, so this check passes after each onCreateView, and the
        // adapter fills from DataVault's stored maps when it has them.
        int num = adapter.getItemCount();
        if (num==0) {
            // loadItems returns true only when it started a fetch. When DataVault already has
            // maps, the grid is filled at once and no spinner is shown.
            if (adapter.loadItems(this)) {
                swiper.post(new Runnable() {
                    @Override
                    public void run() {
                        swiper.setRefreshing(true);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

}
