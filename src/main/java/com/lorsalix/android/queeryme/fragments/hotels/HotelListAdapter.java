/*
 * Feeds the hotel grid from DataVault's hotel list, with each row bound through a HotelLinkCard.
 * loadItems uses hotels DataVault already holds, or starts a fetch when it holds none.
 * refreshItems always starts a fetch and empties the rows meanwhile. When the fragment learns the
 * fetch finished, refreshComplete takes DataVault's current list.
 */
package com.lorsalix.android.queeryme.fragments.hotels;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Hotel;

import java.util.ArrayList;
import java.util.List;

class HotelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Fragment frag;

    private List<Hotel> hotels;

    HotelListAdapter(Fragment f) {
        super();

        frag = f;
        // Starts empty, so getItemCount is 0 until refreshComplete supplies data.
        hotels = new ArrayList<>();
    }
    @Override
    public int getItemCount() {
        return hotels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With a non-null list, every position reports type 1, the type onCreateViewHolder
        // inflates.
        return (hotels != null) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        HotelLinkCard card = null;

        switch (viewType) {
            case 1:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_hotel_link, viewGroup, false);
                card = new HotelLinkCard(frag, v);
                break;
        }
        return card;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HotelLinkCard) {
            HotelLinkCard c = (HotelLinkCard) holder;
            c.setHotel(hotels.get(position));
        }
    }


    /**
     * Returns true when a fetch had to be started, which tells the caller to show the spinner;
     * returns false when cached hotels filled the rows at once.
     */
    public boolean loadItems(DataVault.DataSetNotifier fragment) {
        boolean firstLoad = true;

        if (DataVault.hasHotels()) {
            refreshComplete();
            firstLoad = false;
        } else {
            DataVault.refreshHotels(frag.getContext(), fragment, true);
        }

        return firstLoad;
    }
    public void refreshItems(DataVault.DataSetNotifier fragment) {
        DataVault.refreshHotels(frag.getContext(), fragment, true);

        // Clears the rows right away, so the grid stays empty until refreshComplete.
        hotels.clear();
        notifyDataSetChanged();
    }
    public void refreshComplete() {
        // Takes the list DataVault returns as the adapter's list and redraws every row.
        hotels = DataVault.getHotelList();
        notifyDataSetChanged();
    }

    public Hotel getHotelAt(int i) {
        // Returns null for an empty list, whatever the index.
        return (hotels != null && hotels.size() > 0) ? hotels.get(i) : null;
    }
}
