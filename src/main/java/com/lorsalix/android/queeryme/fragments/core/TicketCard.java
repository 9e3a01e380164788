/*
 * Recycler view holder whose translated "Buy Tickets" button opens the ticket URL through
 * UIUtils.launchURL. The button starts hidden, and setTicketURL reveals it only for a URL that
 * passes Utils.isValidString. setScreenID takes an id but keeps nothing.
 */
package com.lorsalix.android.queeryme.fragments.core;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.ui.UIUtils;

public class TicketCard extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Fragment frag;
    private Button button;
    private String ticketURL;

    public TicketCard(Fragment f, View itemView) {
        super(itemView);
        frag = f;
        LinearLayout layout = itemView.findViewById(R.id.ticket_card);
        // The card layout is made clickable but has no listener, so only the button reacts to
        // taps.
        layout.setClickable(true);
        button = itemView.findViewById(R.id.buytickets);
        button.setOnClickListener(this);

        button.setText(DataVault.translateString("Buy Tickets"));
        button.setVisibility(View.GONE);
    }

    public void onClick(View v) {
        // Open the ticket URL, if there is one.
        if(ticketURL != null) {
            UIUtils.launchURL(frag.getContext(), ticketURL);
        }
    }

    public void setScreenID(int screenId) {
        // Not used.
    }

    public void setTicketURL(String url) {
        // A null URL leaves the earlier URL and the visibility as they were; a non-null URL that
        // fails the check is stored but does not reveal the button.
        if(url != null) {
            this.ticketURL = url;
            if(button != null) {
                if(Utils.isValidString(url)) {
                    button.setVisibility(View.VISIBLE);
                }
            }
        }

    }
}
