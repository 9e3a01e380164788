/*
 * Screen that lists one title's publications in a horizontal RecyclerView with swipe-to-refresh.
 * The title id and title come from the arguments. If DataVault has no cached publications at
 * start, the screen starts a refresh and shows the spinner. DataVault then calls dataSetChanged,
 * which stops the spinner, reloads the adapter and scrolls to the loaded publication. broadcast
 * receives "pub_load" messages for download progress and updates the matching visible card
 * directly, without rebinding the list.
 */
package com.lorsalix.android.queeryme.fragments.publications;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.analytics.AnalyticsManager;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Publication;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;

public class PublicationListFragment extends CoreFragment implements SwipeRefreshLayout.OnRefreshListener, DataVault.DataSetNotifier {

    private static final String TAG = "PublicationListFragment";

    private SwipeRefreshLayout swiper;

    private PublicationListAdapter adapter;
    private RecyclerView rv;
    private LinearLayoutManager llm;

    private Publication pubToView = null;
    /**
     * Stays 1 when the fragment has no arguments.
     */
    int titleID = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle b = this.getArguments();
        if(b != null) {
            titleID = b.getInt("title_id");
            title = b.getString("title");
            setTitle(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_publication_list,parent,false);
        setUpToolbar(v,false, false);

        swiper = (SwipeRefreshLayout)v.findViewById(R.id.swiper);
        swiper.setOnRefreshListener(this);

        rv = (RecyclerView)v.findViewById(R.id.rv);
        // Horizontal and not reversed, so the cards scroll sideways from the start.
        llm = new LinearLayoutManager(this.getContext(),LinearLayoutManager.HORIZONTAL,false);
        rv.setLayoutManager(llm);
        adapter = new PublicationListAdapter(this, titleID);
        // The cached list shows at once; a refresh may replace it later.
        adapter.setPublicationList(DataVault.getPublicationList(this.getContext(), titleID));
        rv.setAdapter(adapter);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A refresh starts automatically only when nothing is cached for this title; otherwise the
        // user must swipe.
        if(DataVault.hasPublications(titleID)==false) {
            // load up new issues
            Log.e(TAG,"Refreshing the list!");
            adapter.refreshItems(this);
            // setRefreshing is posted to the view's queue, so it runs on the UI thread after the
            // view is attached.
            swiper.post(new Runnable() {
                @Override
                public void run() {
                    swiper.setRefreshing(true);
                }
            });

        }

        // scroll to the current loaded publication
        int loadedPub = DataVault.getLoadedPublicationID();
        // -1 means no publication is loaded, so there is nothing to scroll to.
        if(loadedPub >=0) {
            int pos = adapter.getPublicationPosition(loadedPub);
            llm.scrollToPosition(pos);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.getSingleton(this.getContext()).sendViewItemListAnalytics("Publication List");
    }

    @Override
    public void onRefresh() {
        // Refresh items
        Log.e(TAG, "Refreshing the list!");
        adapter.refreshItems(this);
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(true);
            }
        });
    }

    @Override
    public void dataSetChanged(String name) {
        Log.e(TAG,"Data set has been changed:" + name);

        // stop the refresh indicator on the UI thread
        swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(false);
            }
        });

        // rebuild the pubList in the adapter and update
        adapter.refreshComplete();

        // scroll to the current loaded publication
        int loadedPub = DataVault.getLoadedPublicationID();
        if(loadedPub >=0) {
            int pos = adapter.getPublicationPosition(loadedPub);
            llm.scrollToPosition(pos);
        }

    }

    @Override
    public void broadcast(String message,int id) {

        // Only "pub_load" messages are handled; others are ignored.
        if(message.equals("pub_load")) {

            // someone broadcasted that they loaded up a new page for this publication
            Publication pub = DataVault.getPublication(id);
            int percent = 0;

            if(pub != null) {
                // The percentage is truncated: 13 of 40 pages gives 32.5, which becomes 32.
                percent = (int)((DataVault.getNumberOfPages(pub.getId()) / (float)pub.getPages())*100);
            } else {
                return;
            }

            int position = adapter.getPublicationPosition(id);

            // The publication is not in this title's list.
            if(position == -1)
                return;

            // findViewByPosition returns null for cards off screen; those cards show the right
            // state when they are next bound.
            View v = rv.getLayoutManager().findViewByPosition(position);
            if(v == null || !(v instanceof CardView))
                return;

            // update the progress bar
            CardView cv = (CardView) v;
            ProgressBar pb = (ProgressBar)cv.findViewById(R.id.progress);
            if(pb != null) {

                // 100 means complete, and 0 follows a failed load that cleared the pages. In both
                // cases the bar is hidden and the whole list is rebound so every card is redrawn.
                if(percent == 100 || percent == 0) {
                    pb.setVisibility(View.GONE);
                    adapter.refreshComplete();
                } else {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(percent);
                }
            }

            LinearLayout card = (LinearLayout)cv.findViewById(R.id.pubCard);
            // The loaded background is applied even when the bar has just been hidden.
            if(card != null)
                card.setBackgroundResource(R.drawable.magazine_loaded);

        }

    }

}
