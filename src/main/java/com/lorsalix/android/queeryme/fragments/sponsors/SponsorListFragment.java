/*
 * Screen that lists sponsors grouped by category, with pull-to-refresh and an ad area. onStart
 * loads through the adapter when the list is empty, and onRefresh forces new downloads. As the
 * DataVault notifier, the fragment counts dataSetChanged calls in dataReceived; from the second
 * one on, it stops the spinner and has the adapter rebuild the list. Spinner changes go through
 * swiper.post.
 */
package com.lorsalix.android.queeryme.fragments.sponsors;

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

public class SponsorListFragment extends CoreFragment implements SwipeRefreshLayout.OnRefreshListener, DataVault.DataSetNotifier {
    private static final String TAG = "SponsorListFragment";

    private SponsorListAdapter adapter;
    private RecyclerView rv;
    private GridLayoutManager layoutMgr;
    /**
     * Count of dataSetChanged calls since the last reset, compared against 2.
     */
    private int dataReceived = 0;
    protected SwipeRefreshLayout swiper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b!= null) {
            title = b.getString("title");
            setTitle(title);
        }

        setRetainInstance(false);



    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup parent, final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, parent, savedInstanceState);

        // The layout must provide the swipe, list and list_ad views looked up below.
        View v = inflater.inflate(R.layout.fragment_photo_album_list, parent, false);
        setUpToolbar(v, false, false);

        swiper = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
        swiper.setOnRefreshListener(this);

        // Each new view gets a new, empty adapter, so onStart finds zero items and loads.
        adapter = new SponsorListAdapter(this);
        rv = (RecyclerView)v.findViewById(R.id.list);
        rv.setAdapter(adapter);

        // A span count of 1 gives a single column.
        layoutMgr = new GridLayoutManager(getContext(), 1);
        rv.setLayoutManager(layoutMgr);


        initAds((RelativeLayout) v.findViewById(R.id.list_ad));

        return v;
    }
    @Override
    public void onRefresh() {
        Log.e(TAG, "Refreshing the list!");
        // Reset before refreshItems so that the two new callbacks are counted from zero.
        dataReceived = 0;
        adapter.refreshItems(this);
        // The spinner change is queued on the view through post rather than applied directly.
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(true);
            }
        });    }

    @Override
    public void dataSetChanged(String name) {
        // we don't care which one causes it
        Log.e(TAG, "Data set has been changed:" + name);
        // Any two notifications count, whichever data set sent them. A third, late callback also
        // passes the test and builds the list again.
        dataReceived++;
        if (dataReceived >= 2) {
            swiper.post(new Runnable() {
                @Override
                public void run() {
                    swiper.setRefreshing(false);
                }
            });
            adapter.refreshComplete();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Returns false whatever the superclass returned, so no item is reported as handled here.
        return false;
    }
    @Override
    public void onStart() {
        super.onStart();
        int num = adapter.getItemCount();

        // A list that already has items, as when the fragment restarts with its view kept, is left
        // as it is.
        if (num == 0) {
            // Reset before loadItems, which may already deliver both callbacks.
            dataReceived = 0;
            // The spinner is shown only when downloads began; with cached data, loadItems has
            // already built the list.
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
        // Records a view of this page under the name Sponsor List.
        logActivity("Sponsor List");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
