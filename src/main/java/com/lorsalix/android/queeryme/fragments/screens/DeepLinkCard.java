/*
 * Row view for one menu item: a tappable card with an icon and a label. MenuScreenAdapter binds it
 * through setDeepLink, setText and the color setters. A tap reads the stored link type and value,
 * then swaps the host activity's content frame to a ScreenFragment or an EventListFragment. The
 * change goes onto the back stack, so Back returns to the menu.
 */
package com.lorsalix.android.queeryme.fragments.screens;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.lorsalix.android.queeryme.fragments.events.EventListFragment;

class DeepLinkCard extends RecyclerView.ViewHolder implements View.OnClickListener {
    private LinearLayout card;
    private ImageView icon;
    private TextView link;

    /**
     * Fragment hosting the list; its activity's support fragment manager carries out the
     * navigation when the card is tapped.
     */
    private Fragment frag;

    /**
     * Null until setDeepLink runs, and a tap does nothing while it is null. It is compared
     * case-insensitively, so "Screen" and "screen" both navigate.
     */
    private String linkType;
    /**
     * Sent as screen_id for screen links and as category for event_category links.
     */
    private int linkValue;

    DeepLinkCard(Fragment f, View itemView) {
        super(itemView);
        frag = f;

        card = (LinearLayout) itemView.findViewById(R.id.card);
        // The listener is on the whole card, so a tap on the icon or the padding counts as well as
        // one on the text.
        card.setOnClickListener(this);

        icon = (ImageView) itemView.findViewById(R.id.icon);

        link = (TextView) itemView.findViewById(R.id.text);
    }

    @Override
    public void onClick(View v) {
        // Any type other than screen or event_category falls through both branches and is ignored.
        if (linkType != null) {
            if (linkType.equalsIgnoreCase("screen")) {
                ScreenFragment fragment = new ScreenFragment();
                Bundle args = new Bundle();
                // The new page's title is the label the card currently shows, so setText must have
                // run for the title to match.
                args.putString("title", link.getText().toString());
                args.putInt("screen_id", linkValue);
                fragment.setArguments(args);

                FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
                // replace removes the current fragment from content_frame, and addToBackStack lets
                // Back restore it.
                fragmentManager.beginTransaction().replace(
                        R.id.content_frame,
                        fragment).addToBackStack("screen_link").setTransition(
                        FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            } else if (linkType.equalsIgnoreCase("event_category")) {
                EventListFragment fragment = new EventListFragment();

                Bundle args = new Bundle();
                args.putString("title", link.getText().toString());
                args.putString("type", "events");
                args.putInt("category", linkValue);
                fragment.setArguments(args);

                FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(
                        R.id.content_frame,
                        fragment).addToBackStack("events_link").setTransition(
                        FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            }
        }
    }

    /**
     * Stores the target only and touches no views, so a recycled holder can simply be rebound.
     */
    void setDeepLink(String type, int value) {
        linkType = type;
        linkValue = value;
    }

    /**
     * A null string leaves the label as it was. A string that Utils.isValidString rejects hides
     * the label instead.
     */
    public void setText(String s) {
        if (s != null && link != null) {
            if (Utils.isValidString(s)) {
                link.setText(s);
                link.setVisibility(View.VISIBLE);
            } else {
                link.setVisibility(View.GONE);
            }
        }
    }

    public void setBackgroundColor(int c) {
        if (card != null) {
            card.setBackgroundColor(c);
        }
    }

    void setForegroundColor(int c) {
        if (link != null)
            link.setTextColor(c);
        if (icon != null) {
            // SRC_ATOP paints the color only over the icon's opaque pixels. The icon keeps its
            // shape and transparency but takes on color c.
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            Drawable d = icon.getDrawable();
            d.setColorFilter(c, mode);
        }
    }
}
