/*
 * A RecyclerView row for one hotel. setHotel stores the hotel and fills in its name, full address
 * and logo. A tap on the card opens HotelDetailFragment for that stored hotel. Until setHotel
 * receives a non-null hotel, taps do nothing.
 */
package com.lorsalix.android.queeryme.fragments.hotels;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.Hotel;

public class HotelLinkCard extends RecyclerView.ViewHolder implements View.OnClickListener{
    private Fragment frag;

    private TextView title;
    private TextView desc;
    private ImageView icon;

    private Hotel hotel;

    /**
     * HotelListAdapter creates this holder. The host fragment is kept for its activity's fragment
     * manager and for Glide loads, and the whole card view is the click target.
     */
    HotelLinkCard(Fragment f, View itemView) {
        super(itemView);
        frag = f;

        RelativeLayout card = (RelativeLayout) itemView.findViewById(R.id.card);
        card.setOnClickListener(this);

        title = (TextView) itemView.findViewById(R.id.title);
        desc = (TextView) itemView.findViewById(R.id.details);
        icon = (ImageView) itemView.findViewById(R.id.icon);
    }

    @Override
    public void onClick(View v) {
        if (hotel != null) {
            HotelDetailFragment fragment = new HotelDetailFragment();
            Bundle args = new Bundle();
            args.putString("title", hotel.getName());
            // These argument keys must match the ones HotelDetailFragment.onCreate reads.
            args.putInt("hotel_id", hotel.getId());
            fragment.setArguments(args);

            FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
            // Swaps the detail page into content_frame and records the change on the back stack,
            // so Back returns to the list.
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment).addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();

        }
    }

    public void setHotel(Hotel h) {
        // A null hotel is ignored, so the holder keeps its previous hotel and views.
        if (h != null) {
            hotel = h;
            if (title != null) {
                if (Utils.isValidString(h.getName()))
                    title.setText(h.getName());
                else
                    title.setVisibility(View.GONE);
            }

            if (desc != null) {
                // The full address is used as the subtitle; an invalid one hides the line.
                String s = h.getFullAddress();
                if (Utils.isValidString(s))
                    desc.setText(s);
                else {
                    desc.setVisibility(View.GONE);
                }
            }

            if (icon != null) {
                if (h.hasImage()) {
                    // Same logo URL pattern as the detail page, keyed by hotel id with a 200 pixel
                    // width limit.
                    String url = "http://www.media-host.example/display/viewimage_hotel_logo.php?id="+h.getId()+"&maxwidth=200&applicationID="+Common.APPLICATION_ID;
                    // Glide is bound to the host fragment, so the load follows that fragment's
                    // lifecycle.
                    Glide.with(frag).load(url).into(icon);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
        }
    }
}
