/*
 * Shows one presenter event as a tappable card. setPresenterEvent stores the event and fills the
 * title and start time, and a later tap uses that stored event to open its detail page in the
 * activity's content frame. PresenterDetailFragment builds these cards directly on views it
 * inflates into its group card, not through an adapter.
 */
package com.lorsalix.android.queeryme.fragments.conference;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.PresenterEvent;
import com.lorsalix.android.queeryme.fragments.events.EventDetailFragment;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

//
// Presenter event card
//
public class PresenterEventLinkCard extends RecyclerView.ViewHolder implements View.OnClickListener {
  /**
   * Host fragment; its activity supplies the fragment manager used for navigation.
   */
  private Fragment frag;
  private TextView time;
  private TextView title;
  /**
   * Stays null until setPresenterEvent gets a non-null event, so taps before then do nothing.
   */
  private PresenterEvent event;

  // ----------------------------------------------------------------------------------------------------------------
  // Constructor
  //
  public PresenterEventLinkCard(Fragment f, View itemView) {
    super(itemView);

    frag = f;

    // Watch for taps
    final LinearLayout card = (LinearLayout) itemView.findViewById(R.id.card);
      // The whole card layout is the tap target, not just the text views.
      card.setOnClickListener(this);
    time = (TextView) itemView.findViewById(R.id.time);
    title = (TextView) itemView.findViewById(R.id.title);
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Called when the card is tapped
  //
  @Override
  public void onClick(View v) {
    if(event != null) {
      // Create a new fragment
      EventDetailFragment fragment = new EventDetailFragment();

      // Pass in all the data we need to display
      Bundle args = new Bundle();
      args.putString("title", event.getTitle());
      // The new page receives only the title and the event id, so it must find everything else
      // about the event from that id.
      args.putInt("event_id", event.getEventID());
      fragment.setArguments(args);

      FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
      // replace swaps whatever fills content_frame, and the back stack entry named "form" lets
      // Back return to this presenter page.
      fragmentManager.beginTransaction()
          .replace(R.id.content_frame, fragment)
          .addToBackStack("form")
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
          .commit();
    }
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Render the presenter event card in the view
  //
  public void setPresenterEvent(PresenterEvent presenterEvent) {
    if(presenterEvent != null) {
      event = presenterEvent;

      // Render the title
      if(title != null) {
        // An invalid title hides the view instead of showing empty text.
        if (Utils.isValidString(presenterEvent.getTitle()))
          title.setText(presenterEvent.getTitle());
        else
          title.setVisibility(View.GONE);
      }

      // Render the time
      if(time != null) {
        // Full month name, day without padding, four-digit year.
        DateTimeFormatter dateFormat = DateTimeFormat.forPattern("MMMM d, yyyy");
        // Hour without padding, minutes, then the AM/PM marker with no space between.
        DateTimeFormatter timeFormat = DateTimeFormat.forPattern("h:mma");
        // The date and time both come from the same begin timestamp, joined by the word "at" as
        // returned by DataVault.translateString.
        String s = dateFormat.print(presenterEvent.getBeginTimestamp()) + " " + DataVault.translateString("at") + " " +
            timeFormat.print(presenterEvent.getBeginTimestamp());
        time.setText(s);
      }
    }
  }
}
