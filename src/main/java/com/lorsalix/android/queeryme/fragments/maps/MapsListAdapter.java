/*
 * Feeds the map list held by DataVault into a RecyclerView as MapLinkCard holders. loadItems and
 * refreshItems start a DataVault fetch or reuse its stored maps. refreshComplete, called by the
 * fragment once DataVault reports a change, replaces the list and redraws. Between a refresh and
 * its completion the list is empty.
 */
package com.lorsalix.android.queeryme.fragments.maps;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Map;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for our maps
 */

public class MapsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * refreshComplete replaces this list rather than copying into it, so it becomes the list
     * DataVault returns.
     */
    private List<Map> maps;
    private Fragment frag;

    /**
     * Constructor
     * @param f parent fragment
     */

    MapsListAdapter(Fragment f) {
        frag       = f;
        maps = new ArrayList<Map>();
    }

    @Override
    public int getItemCount() {
        return maps.size();
    }

    @Override
    public int getItemViewType(int position) {
        return maps!=null?1:0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View    v;

        switch (viewType) {
            // Only type 1 is inflated, as a card_map_link view wrapped in a MapLinkCard.
            case 1:
                // List of maps
                v  = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_map_link, viewGroup, false);
                vh = new MapLinkCard(frag, v);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MapLinkCard) {
            MapLinkCard c = (MapLinkCard) holder;
            c.setMap(maps.get(position));
        }
    }

    public boolean loadItems(DataVault.DataSetNotifier fragment) {
        boolean res = true;

        // Checking if the maps are already loaded in Data Vault
        if (DataVault.hasMaps()) {
            refreshComplete();
            // False tells the caller that no fetch is pending, so it should not show a refresh
            // indicator.
            res = false;
        } else {
            // Refresh maps for first time
            DataVault.refreshMaps( frag.getContext(), fragment, true );
        }
        return res;
    }

    public void refreshItems(DataVault.DataSetNotifier fragment) {
        DataVault.refreshMaps(frag.getContext(),fragment,true);
        // Clearing after starting the fetch leaves the grid empty while the new maps load.
        maps.clear();
        notifyDataSetChanged();
    }

    /**
     * Reloading the maps from the Data Vault
     */

    public void refreshComplete() {
        // From here on, getItemCount and onBindViewHolder read this new list.
        maps = DataVault.getMapList();
        notifyDataSetChanged();
    }
}
