package com.lorsalix.android.queeryme.fragments.conference;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.ConferenceTrack;
import com.lorsalix.android.queeryme.fragments.events.EventListFragment;

//
// Conference track card
//
class ConferenceTrackLinkCard extends RecyclerView.ViewHolder implements View.OnClickListener {

  /**
   * Host fragment, used on tap to reach the activity's fragment manager.
   */
  private Fragment frag;
  private TextView title;
  private ConferenceTrack track;

  // ----------------------------------------------------------------------------------------------------------------
  // Constructor
  //
  ConferenceTrackLinkCard(Fragment fragment, View itemView) {
    super(itemView);

    frag = fragment;

    // Watch for taps
    final RelativeLayout card = (RelativeLayout) itemView.findViewById(R.id.card);
      card.setOnClickListener(this);
    title = (TextView) itemView.findViewById(R.id.title);
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Called when the card is tapped
  //
  @Override
  public void onClick(View v) {
    // Taps before setTrack has run are ignored.
    if(track != null) {
      // Create a new fragment
      EventListFragment fragment = new EventListFragment();

      // Pass in all the data we need to display
      Bundle args = new Bundle();
      args.putString("title", track.getName());
      args.putString("type", "conference");
      args.putInt("track_id", track.getId());
      // Tells EventListFragment to open the child page directly.
      args.putBoolean("fast_forward", true);      // True if we should jump directly to the child page
      fragment.setArguments(args);

      // Assumes the fragment is attached; getActivity() returns null otherwise.
      FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
      fragmentManager.beginTransaction()
          .replace(R.id.content_frame, fragment)
          .addToBackStack(null)
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
          .commit();
    }
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Render the track card in the view
  //
  public void setTrack(ConferenceTrack t) {
    // A null track leaves the card showing whatever it held before.
    if(t != null) {
      track = t;

      // Render the title
      if(title != null) {
        // Shown again for a name, since a recycled card may have hidden it for a track without one.
        if (Utils.isValidString(t.getName())) {
          title.setText(t.getName());
          title.setVisibility(View.VISIBLE);
        } else {
          title.setVisibility(View.GONE);
        }
      }
    }
  }
}
