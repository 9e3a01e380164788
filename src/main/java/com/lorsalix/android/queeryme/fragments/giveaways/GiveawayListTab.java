/*
 * One pager page that lists the giveaways of one category in a grid. newInstance stores the
 * category ID in the arguments and onCreate reads it and builds the adapter. onCreateView then
 * attaches the adapter with a column count from resources for the current orientation and loads
 * the data. refreshComplete can be called again later to reload the list from DataVault.
 */
package com.lorsalix.android.queeryme.fragments.giveaways;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.GiveawayCategory;

public class GiveawayListTab extends Fragment {

	private static final String TAG = "GiveawayListTab";
	protected GiveawayListAdapter adapter;

    private GiveawayListFragment parent;
    private RecyclerView rv;
    private GridLayoutManager layoutMgr;

	public boolean valid = true;
    private int category = -1;

    /**
     * The parent is kept only in a field, not in the arguments bundle.
     */
    static GiveawayListTab newInstance(GiveawayCategory gc, GiveawayListFragment parent) {
        GiveawayListTab tab = new GiveawayListTab();
        tab.setParent(parent);
        Bundle b = new Bundle();
        b.putInt("category", gc.getId());
        tab.setArguments(b);
        return tab;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // getArguments is used without a null check, so the tab must be created through
        // newInstance.
        category = b.getInt("category");

        // The adapter is built once per fragment instance and reattached each time a view is
        // created.
        adapter = new GiveawayListAdapter(this, category);

        setRetainInstance(false);
	}

    public void setParent(GiveawayListFragment p){
        parent = p;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.tab_giveaway_list, container, false);
        rv = (RecyclerView) v.findViewById(R.id.list);
        rv.setAdapter(adapter);
        // The column count comes from the integer resource for the orientation, portrait_grid or
        // landscape_grid.
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            int columns = getResources().getInteger(R.integer.portrait_grid);
            layoutMgr = new GridLayoutManager(getContext(), columns);
        } else {
            int columns = getResources().getInteger(R.integer.landscape_grid);
            layoutMgr = new GridLayoutManager(getContext(), columns);
        }
        rv.setLayoutManager(layoutMgr);

        // Loads the current DataVault list as soon as the view exists, so a tab shows cached data
        // at once.
        refreshComplete();
		return v;
    }

    @Override
    public void onStart(){
        super.onStart();
        Log.e(TAG, ">>> onStart <<<");
    }

    @Override
    public void onResume(){
        super.onResume();
    }

	@Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Works only after onCreate has built the adapter.
     */
    public void refreshComplete(){
        adapter.refreshComplete();
    }
}
