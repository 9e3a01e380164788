/*
 * Shows one map as a tappable card with its title and thumbnail, and opens that map full-screen
 * when tapped. The adapter builds the card once with the parent fragment and its view, then calls
 * setMap on each bind. onClick reads the map stored there, so a tap before the first bind does
 * nothing.
 */
package com.lorsalix.android.queeryme.fragments.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.Map;

/**
 * Displays a clickable map link
 */

public class MapLinkCard extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Used only to reach the hosting activity's fragment manager when the card is tapped.
     */
    private Fragment frag; // parent fragment
    private Map map;
    private TextView title;
    private ImageView icon;

    MapLinkCard(Fragment f, View itemView) {
        super(itemView);
        frag = f;

        LinearLayout card = (LinearLayout)itemView.findViewById(R.id.card);
        card.setOnClickListener(this);

        title = (TextView)itemView.findViewById(R.id.title);
        icon  = (ImageView)itemView.findViewById(R.id.icon);
    }

    @Override
    public void onClick(View v) {
        // Pass map to the Map Fragment
        if (map!=null) {
            MapFragment fragment = new MapFragment();
            Bundle args = new Bundle();
            // MapFragment.onCreate reads these same "map_id" and "title" keys, so the keys must
            // stay in step with it.
            args.putInt("map_id", map.getId());
            args.putString("title", map.getTitle());

            fragment.setArguments(args);
            FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
            // Replacing content_frame and adding the transaction to the back stack lets Back
            // return to this list.
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    }

    /**
     * Associates the map with this card
     * @param m map to display
     */

    public void setMap(Map m) {
        // A null map leaves the previous map and views untouched, so a recycled card keeps showing
        // its last binding.
        if (m!=null) {
            map = m;

            if (title!=null) {
                if (Utils.isValidString(m.getTitle())) {
                    title.setText( m.getTitle() );
                    title.setVisibility( View.VISIBLE );
                } else {
                    // A missing or invalid title or thumbnail hides that view, until the card
                    // is bound to a map that has one.
                    title.setVisibility( View.GONE );
                }
            }

            if (icon!=null) {
                if (m.getThumbnail()!=null) {
                    icon.setImageBitmap( m.getThumbnail() );
                    icon.setVisibility( View.VISIBLE );
                } else {
                    icon.setVisibility( View.GONE );
                }
            }
        }
    }
}
