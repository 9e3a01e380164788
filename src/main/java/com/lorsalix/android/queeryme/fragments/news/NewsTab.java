package com.lorsalix.android.queeryme.fragments.news;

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
import com.lorsalix.android.queeryme.data.Channel;
import com.lorsalix.android.queeryme.data.DataVault;

/**
 * One channel page of the news screen: a grid of stories with pull-to-refresh, more stories
 * loaded when scrolling near the end, and the parent's up button shown once the list has left
 * its top.
 */
public class NewsTab extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DataVault.DataSetNotifier {
    private static final String TAG = "NewsTab";

    protected SwipeRefreshLayout swiper;
    protected NewsListAdapter adapter;
    /**
     * Lets the anonymous scroll listener pass the tab itself; inside the listener, "this" is the
     * listener.
     */
    protected NewsTab tab = this;
    /**
     * Item count when more stories were last asked for. Resetting it to 0 lets the next scroll to
     * the end ask again.
     */
    private int prevTotalItemCount;
    private RecyclerView rv;
    private NewsFragment parent;

    /**
     * Stays 0 when the tab has no arguments.
     */
    private int channel = 0;

    //
    // Creates a new instance of the tab for the given channel.  This is used by the view pager adapter.
    //
    static NewsTab newInstance(Channel ch, NewsFragment newsFragment) {
        NewsTab tab = new NewsTab();
        Bundle b = new Bundle();
        b.putInt("channel", ch.getId());
        tab.setArguments(b);
        // Kept only in a field, not in the arguments, so a recreated tab finds its parent in
        // onCreate.
        tab.parent = newsFragment;
        return tab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = this.getArguments();
        if (b != null) {
            channel = b.getInt("channel");
        }

        // A tab the pager restored itself was not made by newInstance: its parent is the news
        // screen that holds it.
        if (parent == null && getParentFragment() instanceof NewsFragment) {
            parent = (NewsFragment) getParentFragment();
        }

        adapter = new NewsListAdapter(this, channel);
    }

    //
    // Creates the views for this tab.
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.tab_news_list, container, false);
        swiper = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
        swiper.setOnRefreshListener(this);

        rv = (RecyclerView) v.findViewById(R.id.list);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean isLastItemDisplaying(RecyclerView recyclerView) {
                if (adapter.getItemCount() != 0) {
                    // The cast holds because the GridLayoutManager set below is a
                    // LinearLayoutManager.
                    int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    // True within ten items of the end: with 50 items, position 40 or later.
                    if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition >= adapter.getItemCount() - 10)
                        return true;
                }
                return false;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The up button shows while the first story is out of sight.
                if (parent != null) {
                    int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (first > 0) {
                        parent.showFAB();
                    } else {
                        parent.hideFAB();
                    }
                }

                // Only downward scrolls ask for more.
                if (dy > 0) {
                    // Scrolling down
                    if (isLastItemDisplaying(recyclerView)) {
                        // Each page is asked for once, until a fetch changes the item count.
                        if (adapter.getItemCount() != prevTotalItemCount) {
                            // Recorded before expandList so later scroll events do not ask for the
                            // same page while it loads.
                            prevTotalItemCount = recyclerView.getAdapter().getItemCount();
                            Log.e(TAG, "Need to try to load more into this list!");
                            // expandList returns true only when it starts a fetch, and only then
                            // is the spinner shown.
                            if (adapter.expandList(tab, adapter.getItemCount())) {
                                // Posted so the spinner change runs from the view's message queue,
                                // not inside the scroll callback.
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
        // The column count for each orientation comes from integer resources.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutMgr = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.portrait_grid));
        }
        else {
            layoutMgr = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.landscape_grid));
        }
        rv.setLayoutManager(layoutMgr);

        return v;
    }

    //
    // Called at startup to load in the channel's stories.
    //
    @Override
    public void onStart() {
        super.onStart();

        int num = adapter.getItemCount();
        // Loads only when the list is empty; stories already shown are kept.
        if (num == 0) {
            prevTotalItemCount = 0;
            // loadItems returns true only when a fetch was started.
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
    // Called when the user pulls the list down to refresh it.
    //
    @Override
    public void onRefresh() {
        Log.e(TAG, "Refreshing the list!");
        adapter.refreshItems(this);
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(true);
            }
        });
        // A refreshed list may end with the same count as before, so the load-more guard is reset.
        prevTotalItemCount = 0;
    }

    @Override
    public void dataSetChanged(String name) {
        Log.e(TAG, "Data set has been changed:" + name);
        // Initial loads, refreshes and load-more fetches all end here, and each one stops the
        // spinner.
        adapter.refreshComplete();
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(false);
            }
        });

        // The news screen picks its hero story from the freshly loaded list.
        if (parent != null) {
            parent.tabRefreshComplete(channel);
        }
    }
}
