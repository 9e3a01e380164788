/*
 * Shows the blog list as a pull-to-refresh grid and acts as DataVault's notifier for it. A
 * BlogListAdapter is attached to a RecyclerView, and dataSetChanged counts callbacks in
 * dataReceived. Once two have arrived, the spinner stops and the adapter pulls the fresh list.
 * onStart loads only when the adapter is empty, and onRefresh always forces a reload.
 */
package com.lorsalix.android.queeryme.fragments.blogs;

import android.content.res.Configuration;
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

public class BlogListFragment extends CoreFragment
        implements SwipeRefreshLayout.OnRefreshListener, DataVault.DataSetNotifier {

    private static final String TAG = "BlogListFragment";

    protected SwipeRefreshLayout swiper;
    private GridLayoutManager layoutMgr;
    private BlogListAdapter adapter;
    private RecyclerView rv;

    /**
     * Notifications seen since the last reset; for example, "blogs" then "bloggers" brings it from
     * 0 to 2, which triggers display.
     */
    private int dataReceived = 0;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            setTitle(title);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_blog_list, parent, false);

        setUpToolbar(view, false, false);

        this.swiper = (SwipeRefreshLayout)view.findViewById(R.id.swipe);
        this.swiper.setOnRefreshListener(this);

        this.adapter = new BlogListAdapter(this);

        //grab the layout view from the XML content and apply the adapter so we can bind data to the views
        this.rv = (RecyclerView) view.findViewById(R.id.list);
        this.rv.setAdapter(this.adapter);
        int columns;
        // The column count comes from a separate integer resource for portrait and landscape.
        if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            columns = getResources().getInteger(R.integer.portrait_grid);
            this.layoutMgr = new GridLayoutManager(getContext(), columns);
        }else{
            columns = getResources().getInteger(R.integer.landscape_grid);
            this.layoutMgr = new GridLayoutManager(getContext(), columns);
        }
        this.rv.setLayoutManager(this.layoutMgr);

        initAds((RelativeLayout) view.findViewById(R.id.list_ad));

        return view;
    }

    @Override
    public void onRefresh() {
        Log.e(TAG, "Refreshing the list!");
        // Reset before the refresh starts so its callbacks are counted from zero.
        dataReceived = 0;
        this.adapter.refreshItems(this);

        // setRefreshing is posted to the swiper's queue rather than called inline.
        this.swiper.post(new Runnable() {
            @Override
            public void run() {
                swiper.setRefreshing(true);
            }
        });
    }

    /**
     * The content has been retrieved, display it!
     */
    @Override
    public void dataSetChanged(String name) {
        Log.e(TAG, "Data set has been changed:"+name);
        dataReceived++;
        // Because the test is >= rather than ==, any callback after the second also redisplays the
        // list.
        if(dataReceived>=2){
            this.swiper.post(new Runnable() {
                @Override public void run() {
                    swiper.setRefreshing(false);
                }
            });
            adapter.refreshComplete();
        }
    }

    @Override
    public void onStart(){
        super.onStart();

        //is the list empty?
        int num = adapter.getItemCount();
        // The adapter is created in onCreateView, so a freshly built view always starts empty here
        // and loads; a kept view with rows does not reload.
        if (num == 0) {
            // A false result means cached data was already reported synchronously, which raised
            // dataReceived to two and displayed the list. A true result means an asynchronous
            // refresh is under way.
            if( this.adapter.loadItems(this) ){
                dataReceived = 0;
                this.swiper.post(new Runnable() {
                    @Override public void run() {
                        swiper.setRefreshing(true);
                    }
                });
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        logActivity("Blog List");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
