package com.lorsalix.android.queeryme.fragments.conference;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;

/**
 * Shows the list of conference presenters.
 */
public class PresenterListFragment extends CoreFragment implements
        SwipeRefreshLayout.OnRefreshListener, DataVault.DataSetNotifier {
    private static final String TAG = "PresenterListFragment";
    private PresenterListAdapter adapter;
    protected SwipeRefreshLayout swiper;

    /**
     * Called to do initial creation of the fragment.  Picks up the title from the arguments.
     *
     * @param savedInstanceState standard android stuff
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            setTitle(title);
        }

        // The fragment is rebuilt on configuration change, so the list reloads from onStart.
        setRetainInstance(false);
    }

    /**
     * Called to have the fragment instantiate its user interface view
     *
     * @param inflater           theLayoutInflater to use
     * @param parent             the parent ViewContainer
     * @param savedInstanceState any persistent state from a save
     * @return the view to show
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_presenter_list, parent, false);

        setUpToolbar(v, false, false);

        // The swiper must be assigned before any refresh or data callback, since onRefresh,
        // dataSetChanged and onStart all post to it.
        swiper = v.findViewById(R.id.swipe);
        swiper.setOnRefreshListener(this);
        // The fragment passes itself so the adapter can report back through dataSetChanged.
        adapter = new PresenterListAdapter(this);

        RecyclerView rv = v.findViewById(R.id.list);
        rv.setAdapter(adapter);

        GridLayoutManager layoutMgr = new GridLayoutManager(getContext(), 1);
        rv.setLayoutManager(layoutMgr);

        RelativeLayout adSlot = v.findViewById(R.id.list_ad);
        initAds(adSlot);

        return v;
    }

    /**
     * Called when the swiper has detected a refresh request.  Update the underlying list data.
     */
    @Override
    public void onRefresh() {
        Log.e(TAG, "Refreshing the list!");
        adapter.refreshItems(this);
        // Posted rather than called directly so the spinner state is set on the view's own message
        // queue after the current pass.
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(true);
            }
        });
    }

    /**
     * Inherited from DataSetNotifier.  This is called when the underlying data has changed.
     *
     * @param name the name of the data set that has been changed
     */
    @Override
    public void dataSetChanged(final String name) {
        Log.e(TAG, "Data set has been changed:" + name);
        // Hides the spinner on the view's queue; this callback may arrive off the UI thread, so it
        // does not touch the view directly.
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(false);
            }
        });

        adapter.refreshComplete();
    }

    /**
     * Load the initial list if it is still empty.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Only an empty adapter triggers a load, so returning to the screen keeps the existing
        // list; the spinner shows only when loadItems reports that a load started.
        int num = adapter.getItemCount();
        if (num == 0 && adapter.loadItems(this)) {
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

        logActivity("Conference Presenter List");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
