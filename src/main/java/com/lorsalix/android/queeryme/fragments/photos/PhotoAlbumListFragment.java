/*
 * Shows photo albums in a grid that reloads on pull-to-refresh and pages in more albums as the
 * user scrolls down. The scroll listener, onRefresh and onStart each ask the adapter to load
 * (expandList, refreshItems, loadItems), passing this fragment so dataSetChanged can later stop
 * the spinner and call refreshComplete. prevTotalItemCount is shared by those three paths so that
 * each new item count triggers at most one load-more request. The spinner is turned on only when
 * the adapter's load call returns true, and it is turned off only in dataSetChanged.
 */
package com.lorsalix.android.queeryme.fragments.photos;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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

public class PhotoAlbumListFragment extends CoreFragment implements SwipeRefreshLayout.OnRefreshListener, DataVault.DataSetNotifier {

    private static final String TAG = "PhotoAlbumListFragment";

    /**
     * Holds this fragment so the anonymous scroll listener can pass it to expandList, because
     * inside the listener "this" is the listener.
     */
    protected PhotoAlbumListFragment me = this;
    private PhotoAlbumListAdapter adapter;
    private RecyclerView rv;
    protected SwipeRefreshLayout swiper;
    private GridLayoutManager layoutMgr;

    /**
     * Item count at the last load-more request; it is reset to 0 whenever the list is reloaded
     * from scratch.
     */
    private int prevTotalItemCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            title = b.getString("title");
            setTitle(title);
        }

        // The fragment is rebuilt on rotation, so onCreateView runs again and picks the column
        // count for the new orientation.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_photo_album_list, container, false);
        setUpToolbar(v, false, false);

        swiper = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
        swiper.setOnRefreshListener(this);

        // A new adapter is built with each view; onStart loads items when this adapter reports
        // zero.
        adapter = new PhotoAlbumListAdapter(this);

        rv=(RecyclerView)v.findViewById(R.id.list);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private boolean isLastItemDisplaying(RecyclerView recyclerView) {
                if (adapter.getItemCount() != 0) {
                    // The cast holds because the layout manager set below is a GridLayoutManager,
                    // which extends LinearLayoutManager.
                    int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                                                  .findLastCompletelyVisibleItemPosition();
                    // The trigger fires once the last fully visible position is within 10 of the
                    // end, e.g. position 40 of 50 items, so the next page is fetched before the end
                    // of the list is reached.
                    if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition >= (adapter.getItemCount() - 10 )) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) { //check for scroll down
                    if (isLastItemDisplaying(recyclerView)) {
                        Log.e(TAG, "Last item displayed.");
                        // Many scroll events arrive while the last 10 positions stay in view; this
                        // check lets only the first of them start a load.
                        if (adapter.getItemCount() != prevTotalItemCount) {
                            prevTotalItemCount = recyclerView.getAdapter().getItemCount();
                            Log.e(TAG, "Need to try to load more into this list!");

                            // The spinner is shown only when expandList returns true; otherwise
                            // the list stays as it is.
                            if ( adapter.expandList(me, adapter.getItemCount()) ) {
                                // Posting queues the change on the view's message queue, so it
                                // runs on the UI thread after the current layout work.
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

        // Create a LayoutManager with the column count for the current orientation
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int cols = getResources().getInteger(R.integer.portrait_grid);
            layoutMgr = new GridLayoutManager(getContext(), cols);
        } else {
            int cols = getResources().getInteger(R.integer.landscape_grid);
            layoutMgr = new GridLayoutManager(getContext(), cols);
        }
        rv.setLayoutManager(layoutMgr);

        initAds((RelativeLayout)v.findViewById(R.id.list_ad));

        return v;
    }

    @Override
    public void onRefresh() {
        Log.e(TAG, "Refreshing the list!");
        // Resetting the counter matters: if the list held 50 items before and after the refresh, a
        // stale value of 50 would block every later load-more.
        adapter.refreshItems(this);
        prevTotalItemCount = 0;
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(true);
            }
        });

    }

    @Override
    public void dataSetChanged(String type) {
        Log.e(TAG, "Data set has been changed:" + type);

        // we refreshed so stop spinning
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(false);
            }
        });

        adapter.refreshComplete();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Returns false so the item is reported as not handled here, whatever the superclass
        // returned.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        int num = adapter.getItemCount();
        // Loads only into an empty list, so a fragment restarted with items still in its adapter
        // keeps them without another request.
        if (0 == num) {
            prevTotalItemCount = 0;
            if ( adapter.loadItems(this) ) {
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
        logActivity("Photo Album List");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
