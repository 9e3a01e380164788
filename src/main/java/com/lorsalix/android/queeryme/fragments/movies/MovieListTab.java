/*
 * One page of the movie pager, showing one category's movies in a grid with pull-to-refresh and
 * loading more on scroll. The category id arrives through the arguments set by newInstance.
 * onStart loads when the list is empty, onRefresh reloads it, and scrolling near the end asks for
 * more. Each of these paths ends with DataVault calling dataSetChanged, which stops the spinner
 * and rereads the list. prevTotalItemCount limits load-more to one request per list size.
 */
package com.lorsalix.android.queeryme.fragments.movies;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.MovieCategory;

public class MovieListTab extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DataVault.DataSetNotifier {
    private static final String TAG = "MovieListTab";

    protected SwipeRefreshLayout swiper;
    protected MovieListAdapter adapter;
    /**
     * Lets the anonymous scroll listener pass this tab as the notifier, because this inside that
     * listener is the listener itself.
     */
    protected MovieListTab tab = this;
    /**
     * Item count when load-more last fired; reset to 0 on a fresh load or a refresh.
     */
    private int prevTotalItemCount;
    private GridLayoutManager layoutMgr;
    public boolean valid = true;
    private RecyclerView rv;
    private MovieListFragment parent;

    /**
     * Stays -1 when no arguments were set.
     */
    private int category = -1;

    //
    // Creates a new instance of the tab for the given category.  This is used by the view pager adapter.
    //
    static MovieListTab newInstance(MovieCategory cat) {
        MovieListTab tab = new MovieListTab();
        Bundle b = new Bundle();
        // The "category" key is read back in onCreate.
        b.putInt("category", cat.getId());
        tab.setArguments(b);
        return tab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = this.getArguments();
        if (b != null) {
            category = getArguments().getInt("category");
        }

        // Built in onCreate, and the instance is retained, so the adapter and its list survive a
        // configuration change while the view is rebuilt around it.
        adapter = new MovieListAdapter(this, category);
        setRetainInstance(true);
    }

    public void setParent(MovieListFragment fragment) {
        parent = fragment;
    }

    //
    // Creates the views for this tab.
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.tab_movie_list, parent, false);
        swiper = (SwipeRefreshLayout)v.findViewById(R.id.swipe);
        swiper.setOnRefreshListener(this);

        // Create the recycler view for this tab
        RecyclerView rv = (RecyclerView)v.findViewById(R.id.list);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean isLastItemDisplaying(RecyclerView recyclerView) {
                if (adapter.getItemCount() != 0) {
                    // The cast works because GridLayoutManager extends LinearLayoutManager.
                    int lastVisibleItemPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    // Counts as near the end within 10 items: with 50 movies, a last fully visible
                    // position of 40 or more returns true.
                    if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition >= adapter.getItemCount() - 10)
                        return true;
                }
                return false;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    // Scrolling down
                    if (isLastItemDisplaying(recyclerView)) {
                        // A request is sent once per list size. For example, at 50 items one
                        // request goes out, and further scrolling at 50 sends nothing until more
                        // movies arrive and the count changes.
                        if (adapter.getItemCount() != prevTotalItemCount) {
                            prevTotalItemCount = recyclerView.getAdapter().getItemCount();
                            Log.e(TAG, "Need to try to load more into this list!");
                            if (adapter.expandList(tab, adapter.getItemCount())) {
                                // Posted so the indicator is set on the UI thread after the swipe
                                // layout's current pass.
                                swiper.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swiper.setRefreshing(true);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });

        // Choose the grid column count for the current orientation
        GridLayoutManager layoutMgr;
        // Column counts for portrait and landscape come from integer resources.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int columns = getResources().getInteger(R.integer.portrait_grid);
            layoutMgr = new GridLayoutManager(getContext(), columns);
        }
        else {
            int columns = getResources().getInteger(R.integer.landscape_grid);
            layoutMgr = new GridLayoutManager(getContext(), columns);
        }
        rv.setLayoutManager(layoutMgr);

        // Fills the adapter from DataVault's cached list, so a rebuilt view shows movies without
        // waiting for a fetch.
        dataUpdated();

        return v;
    }

    //
    // Called at startup to load in the list of movies.
    //
    @Override
    public void onStart() {
        super.onStart();

        Log.e(TAG, ">>> onStart <<<");
        int num = adapter.getItemCount();
        // Loads only when the list is empty, so restarting with movies already shown does not
        // fetch again.
        if (num == 0) {
            prevTotalItemCount = 0;
            // A true return means a fetch began and DataVault will call dataSetChanged when it
            // ends.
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

    //
    // Called when the base data set that this tab refers to has changed.
    //
    public void dataUpdated() {
        adapter.dataUpdated();
    }

    //
    // Called when the caller wants us to refresh the list of items.
    //
    @Override
    public void onRefresh() {
        Log.e(TAG, "Refreshing the list!");
        // refreshItems empties the list, and prevTotalItemCount is reset so load-more can fire
        // again from zero.
        adapter.refreshItems(this);
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(true);
            }
        });
        prevTotalItemCount = 0;
    }

    @Override
    public void dataSetChanged(String name) {
        Log.e(TAG, "Data set has been changed:" + name);
        // Stops the indicator on the UI thread whichever path started it: first load, refresh or
        // load-more.
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(false);
            }
        });

        // Copy back the changed movie list so it is correct for this particular tab
        adapter.refreshComplete();
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
