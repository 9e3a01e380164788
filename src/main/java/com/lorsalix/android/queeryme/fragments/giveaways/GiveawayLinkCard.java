/*
 * Binds one giveaway to a list card and opens its detail page on tap. setGiveaway fills the title,
 * synopsis, icon and "entered" label, and keeps the giveaway for onClick. onClick replaces
 * content_frame in the host activity with a GiveawayDetailFragment, given the giveaway's ID and
 * name, and adds the change to the back stack. The parent fragment supplies both the Glide
 * lifecycle and the activity's fragment manager.
 */
package com.lorsalix.android.queeryme.fragments.giveaways;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Giveaway;

class GiveawayLinkCard extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Fragment frag;
    private TextView desc;
    private TextView title;
    private TextView entered;
    private Giveaway giveaway;
    private ImageView icon;

    /**
     * The parent must be attached to an activity when a card is tapped, since onClick calls
     * frag.getActivity().
     */
    GiveawayLinkCard(Fragment parent, View itemView){
        super(itemView);
        frag = parent;

        LinearLayout card = (LinearLayout)itemView.findViewById(R.id.card);
        card.setOnClickListener(this);

        title = (TextView) itemView.findViewById(R.id.title);
        desc = (TextView) itemView.findViewById(R.id.details);
        entered = (TextView) itemView.findViewById(R.id.entered);
        entered.setText(DataVault.translateString("You have entered this contest."));
        // The label starts hidden; each setGiveaway call sets it from the giveaway's status in
        // DataVault.
        entered.setVisibility(View.GONE);

        icon = (ImageView) itemView.findViewById(R.id.icon);
    }


    @Override
    public void onClick(View v) {
        // A card tapped before setGiveaway has given it a giveaway does nothing.
        if(giveaway != null){
            GiveawayDetailFragment dtl = new GiveawayDetailFragment();
            Bundle b = new Bundle();
            b.putInt("giveaway_id", giveaway.getId());
            b.putString("title", giveaway.getName());
            dtl.setArguments(b);
            FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
            // The back stack entry lets Back return from the detail page to this list.
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, dtl)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    public void setGiveaway(Giveaway g){
        if(g != null) {
            giveaway = g;
            if (title != null) {
                if (Utils.isValidString(g.getName()))
                    title.setText(g.getName());
            }
            if (desc != null) {
                if (Utils.isValidString(g.getSynopsis()))
                    desc.setText(g.getSynopsis());
            }
            if (icon != null) {
                if (g.hasImage()) {
                    // Set back to VISIBLE because a reused card may have hidden the icon for an
                    // earlier giveaway without an image.
                    icon.setVisibility(View.VISIBLE);
                    String url = "http://www.giveapp.example/display/viewimage_giveaway.php?id=" + g.getProductID() + "&maxwidth=200&applicationID=" + Common.APPLICATION_ID;
                    Glide.with(frag).load(url).into(icon);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }

            // Set both ways on every bind, because holders are reused across giveaways with
            // different status.
            entered.setVisibility(DataVault.getGiveawayStatus(giveaway.getId()) ? View.VISIBLE : View.GONE);
        }
    }

}
