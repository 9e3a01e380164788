/*
 * RecyclerView adapter that starts empty and shows nothing until dataUpdated swaps in
 * DataVault.getBusinessList for the category given at construction and notifies the view. Every
 * position uses view type 1, so onCreateViewHolder inflates a BusinessLinkCard carrying the
 * fragment and synopsis settings, and onBindViewHolder hands it the business at that position.
 */
package com.lorsalix.android.queeryme.fragments.businesses;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.Business;
import com.lorsalix.android.queeryme.data.DataVault;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds BusinessLinkCard rows with the businesses of one category (0 for all), taken from
 * DataVault each time dataUpdated runs.
 */
class BusinessListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Fragment frag;
    private int category;
    private String synopsisType;
    private int synopsisField;

    /**
     * Only ever replaced as a whole by dataUpdated, never edited in place here.
     */
    private List<Business> businesses;

    BusinessListAdapter(Fragment f, int category, String synopsisType, int synopsisField) {
        super();

        frag = f;
        this.category = category;
        this.synopsisType = synopsisType;
        this.synopsisField = synopsisField;
        businesses = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return businesses.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single type serves all rows; onCreateViewHolder handles only case 1 and would return
        // null for any other.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        BusinessLinkCard card = null;

        switch (viewType) {
            case 1:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_business_link, viewGroup, false);
                card = new BusinessLinkCard(frag, v, synopsisType, synopsisField);
                break;
        }
        return card;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BusinessLinkCard) {
            BusinessLinkCard c = (BusinessLinkCard) holder;
            // Positions come from getItemCount over the same list, so the index stays in range
            // until dataUpdated swaps the list and notifies.
            c.setBusiness(businesses.get(position));
        }
    }

    //
    // Called when the base data set has changed: reloads this category's businesses.
    //
    public void dataUpdated() {
        businesses = DataVault.getBusinessList(category);
        // The whole list may have changed, so every visible row is rebound instead of reporting
        // single inserts or removals.
        notifyDataSetChanged();
    }
}
