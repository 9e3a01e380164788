/*
 * Holds one sponsor row in the sponsor list, showing its name, summary and logo and opening
 * SponsorDetailFragment when tapped. SponsorListAdapter creates it with the host fragment and
 * calls setSponsor on each bind. That call stores the sponsor for onClick to use. The host
 * fragment supplies the Glide context and the activity's fragment manager.
 */
package com.lorsalix.android.queeryme.fragments.sponsors;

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
import com.lorsalix.android.queeryme.data.Sponsor;

public class SponsorLinkCard extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Host fragment, used for Glide's context and to reach the activity's support fragment
     * manager.
     */
    private Fragment frag;
    /**
     * Last sponsor bound; while it is null, taps are ignored.
     */
    private Sponsor sponsor;


    private TextView title;
    private TextView desc;
    private ImageView icon;


    /**
     * Package-private, so rows are built only from this package, by SponsorListAdapter.
     */
    SponsorLinkCard(Fragment f, View itemView) {
        super(itemView);
        frag = f;
        RelativeLayout card = (RelativeLayout) itemView.findViewById(R.id.card);
        // Only the view with id card receives taps, not the whole item view.
        card.setOnClickListener(this);

        title = (TextView) itemView.findViewById(R.id.title);
        desc = (TextView) itemView.findViewById(R.id.details);
        icon = (ImageView) itemView.findViewById(R.id.icon);
    }

    @Override
    public void onClick(View v) {
        if (sponsor != null) {
            SponsorDetailFragment fragment = new SponsorDetailFragment();
            Bundle args = new Bundle();
            // These keys match the ones SponsorDetailFragment.onCreate reads.
            args.putString("title", sponsor.getName());
            args.putInt("sponsor_id", sponsor.getId());
            fragment.setArguments(args);
            FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
            // The detail replaces whatever is in content_frame, and the back stack entry lets Back
            // return to the list.
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
                    .addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    }

    /**
     * A null sponsor leaves the row as it was. Views hidden for a sponsor without the field are
     * made visible again for one that has it, since rows are recycled.
     */
    public void setSponsor(Sponsor sp) {
        if (sp != null) {
            sponsor = sp;
            if (title != null) {
                if (Utils.isValidString(sp.getName()))
                {
                    title.setText(sp.getName());
                    title.setVisibility(View.VISIBLE);
                }
                else
                {
                    title.setVisibility(View.GONE);
                }
            }
            if (desc != null) {
                String s = sp.getSummary();
                if (Utils.isValidString(s))
                {
                    desc.setText(s);
                    desc.setVisibility(View.VISIBLE);
                }
                else
                {
                    desc.setVisibility(View.GONE);
                }
            }
            if (icon != null) {

                if (sp.hasImage()) {
                    // Same image address as the detail screen, with the id, width 200 and
                    // application id.
                    final String url = "http://www.sample-app.example/display/viewimage_sponsor.php?id=" + sp.getId() + "&maxwidth=200&applicationID=" + Common.APPLICATION_ID;
                    Glide.with(frag.getContext()).load(url).into(icon);
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
        }
    }

}
