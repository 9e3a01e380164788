/*
 * Wraps a card that groups child views under a title. The card starts hidden and becomes visible
 * the first time a child is added, so a group with no children never shows. Missing views in the
 * layout are tolerated by each method.
 */
package com.lorsalix.android.queeryme.fragments.core;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;

public class GroupCard {
    private CardView groupCard;
    private LinearLayout groupLayout;
    private TextView groupTitle = null;

    public GroupCard(View v) {
        groupCard = v.findViewById(R.id.group_card);
        if(groupCard != null) {
            groupCard.setVisibility(View.GONE);
        }
        groupLayout = v.findViewById(R.id.group_layout);
        groupTitle = v.findViewById(R.id.group_title);
    }

    /**
     * A title that fails Utils.isValidString leaves the current title text unchanged.
     */
    public void setTitle(String title) {
        if(Utils.isValidString(title)) {
            if(groupTitle != null) {
                groupTitle.setText(title);
            }
        }
    }

    public void addView(View child) {
        if(groupCard != null) {
            groupCard.setVisibility(View.VISIBLE);
        }
        if(groupLayout != null) {
            groupLayout.addView(child);
        }
    }
}
