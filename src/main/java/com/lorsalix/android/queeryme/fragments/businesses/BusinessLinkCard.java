package com.lorsalix.android.queeryme.fragments.businesses;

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
import com.lorsalix.android.queeryme.data.Business;

/**
 * List row for one business; tapping it opens BusinessDetailFragment in the activity's content
 * frame.
 */
public class BusinessLinkCard extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Fragment frag;
    private Business business;
    /**
     * What the second line shows, from the menu tab's synopsis_display: "address" for the
     * one-line address, "custom" for the value of custom field synopsisField, anything else for
     * the summary.
     */
    private String synopsisType;
    private int synopsisField;

    private TextView title;
    private TextView desc;
    private ImageView icon;

    BusinessLinkCard(Fragment f, View itemView, String synopsisType, int synopsisField) {
        super(itemView);
        frag = f;
        this.synopsisType = synopsisType;
        this.synopsisField = synopsisField;

        RelativeLayout card = (RelativeLayout) itemView.findViewById(R.id.card);
        // The listener sits on the whole card layout, so a tap anywhere on the row opens the
        // business.
        card.setOnClickListener(this);

        title = (TextView) itemView.findViewById(R.id.title);
        desc = (TextView) itemView.findViewById(R.id.details);
        icon = (ImageView) itemView.findViewById(R.id.icon);
    }

    @Override
    public void onClick(View v) {
        // A row that was never bound has no business, so the tap is ignored.
        if (business != null) {
            BusinessDetailFragment fragment = new BusinessDetailFragment();
            Bundle args = new Bundle();
            // The name goes as the title argument, so the detail page shows it before its data
            // loads.
            args.putString("title", business.getName());
            args.putInt("biz_id", business.getId());
            fragment.setArguments(args);
            // frag must still be attached to an activity when the tap arrives.
            FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
            // Added to the back stack so Back returns to the list.
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
                    .addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    }

    /**
     * A null business leaves the row as it was. Each view is shown or hidden anew, so a recycled
     * row never keeps the state of the business it showed before.
     */
    public void setBusiness(Business b) {
        if (b != null) {
            business = b;
            if (title != null) {
                if (Utils.isValidString(b.getName())) {
                    title.setVisibility(View.VISIBLE);
                    title.setText(b.getName());
                } else {
                    title.setVisibility(View.GONE);
                }
            }
            if (desc != null) {
                String s;
                // Compared ignoring case, so "Address" or "CUSTOM" match too.
                if ("address".equalsIgnoreCase(synopsisType)) {
                    s = b.getFullLocation();
                } else if ("custom".equalsIgnoreCase(synopsisType)) {
                    // A business without that custom field gives null here.
                    s = b.getCustomFields().get(synopsisField);
                } else {
                    s = b.getSummary();
                }
                if (Utils.isValidString(s)) {
                    desc.setVisibility(View.VISIBLE);
                    desc.setText(s);
                } else {
                    desc.setVisibility(View.GONE);
                }
            }
            if (icon != null) {
                if (b.hasPhoto()) {
                    icon.setVisibility(View.VISIBLE);
                    // Glide is bound to the fragment, so the load follows its lifecycle.
                    final String url = Common.DISPLAY_IMAGES_URL + "viewimage_business.php?id=" + b.getId() + "&maxwidth=200&applicationID=" + Common.APPLICATION_ID;
                    Glide.with(frag).load(url).into(icon);
                } else {
                    // Hidden, so a recycled row does not show the previous business's image.
                    icon.setVisibility(View.GONE);
                }
            }
        }
    }
}
