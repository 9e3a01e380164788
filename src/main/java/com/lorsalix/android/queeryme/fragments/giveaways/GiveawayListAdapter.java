/*
 * Supplies a RecyclerView with one GiveawayLinkCard per giveaway of a single category. The list
 * starts empty and is only replaced by refreshComplete, which reloads it from DataVault for the
 * stored category and redraws every row.
 */
package com.lorsalix.android.queeryme.fragments.giveaways;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Giveaway;

import java.util.ArrayList;
import java.util.List;

class GiveawayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Fragment frag;
    private int category;
    private List<Giveaway> giveaways;

    /**
     * The only view type onCreateViewHolder inflates; any other type gives a null holder.
     */
    final static int GIVEAWAY = 1;

    GiveawayListAdapter(Fragment f, int category) {
        frag = f;
        this.category = category;
        giveaways = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return giveaways.size();
    }

    @Override
    public int getItemViewType(int position) {
            return giveaways != null ? GIVEAWAY : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v;

        switch (viewType) {
            case GIVEAWAY:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_giveaway_link, viewGroup, false);
                vh = new GiveawayLinkCard(frag, v);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof GiveawayLinkCard) {
            GiveawayLinkCard c = (GiveawayLinkCard) holder;
            // The position indexes the list set by the latest refreshComplete.
            c.setGiveaway(giveaways.get(position));
        }
    }

    /**
     * Replaces the whole list rather than merging, so notifyDataSetChanged rebinds every visible
     * card.
     */
    public void refreshComplete() {
        giveaways = DataVault.getGiveawaysList(category);
        notifyDataSetChanged();
    }


    public Giveaway getGiveawayAt(int i) {
        // Returns null for an empty list; otherwise i must be within range, or get throws
        // IndexOutOfBoundsException.
        return giveaways != null && giveaways.size() > 0 ? giveaways.get(i) : null;
    }
}
