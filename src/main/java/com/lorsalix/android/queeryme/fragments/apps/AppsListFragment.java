/*
 * Shows DataVault's app list in a grid with swipe-to-refresh. onCreateView builds a new adapter
 * and the swiper, and onStart starts the first load. DataVault reports back through
 * dataSetChanged, which stops the spinner and makes the adapter re-read the cached list. A swipe
 * clears the grid at once and keeps the spinner showing until that callback arrives.
 */
package com.lorsalix.android.queeryme.fragments.apps;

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

public class AppsListFragment extends CoreFragment implements SwipeRefreshLayout.OnRefreshListener, DataVault.DataSetNotifier {
    private static final String TAG = "AppsListFragment";
    private AppsListAdapter adapter;
    protected SwipeRefreshLayout swiper;
    private RecyclerView rv;
    private GridLayoutManager layoutMgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            title = b.getString("title");
            setTitle(title);
        }
        // The instance is not retained, so a configuration change builds a new fragment and view.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_app_list, parent, false);
        setUpToolbar(v, false, false);
        swiper = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
        swiper.setOnRefreshListener(this);
        adapter = new AppsListAdapter(getContext());
        rv = (RecyclerView) v.findViewById(R.id.list);
        rv.setAdapter(adapter);
        // The grid has three columns in portrait and five otherwise, chosen each time the view is
        // created.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutMgr = new GridLayoutManager(getContext(), 3);
        } else {
            layoutMgr = new GridLayoutManager(getContext(), 5);
        }
        rv.setLayoutManager(layoutMgr);
        initAds((RelativeLayout)v.findViewById(R.id.list_ad));
        return v;
    }

    @Override
    public void onRefresh() {
        Log.e(TAG, "Refreshing the list!");
        adapter.refreshItems(this);
        // setRefreshing is posted to the swiper's message queue, so it runs after pending layout
        // work rather than inside this callback.
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(true);
            }
        });
    }

    @Override
    public void dataSetChanged(String name) {
        Log.e(TAG, "Data set has been changed:" + name);
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(false);
            }
        });
        // The name argument is only logged, so any data set change reloads the apps from
        // DataVault's cache.
        adapter.refreshComplete();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Returning false leaves the selected item to other handlers instead of consuming it here.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is new after every view rebuild, so this is zero then. loadItems either
        // fills the grid from cache and returns false (no spinner), or starts a fetch and returns
        // true, and the spinner then shows until dataSetChanged.
        int num = adapter.getItemCount();
        if (num == 0) {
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
    public void onResume() {
        super.onResume();
        logActivity("Apps List");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
