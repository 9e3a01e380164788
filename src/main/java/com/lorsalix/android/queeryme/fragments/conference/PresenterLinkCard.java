/*
 * Shows one presenter as a tappable card with name, summary and an optional photo. setPresenter
 * stores the presenter and fills the views; a tap then opens PresenterDetailFragment, passing the
 * presenter's name as the title and its id under "presenter_id", which that fragment reads in
 * onCreate. PresenterListAdapter creates these cards for rows of view type 1 and binds each to the
 * presenter at that position.
 */
package com.lorsalix.android.queeryme.fragments.conference;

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
import com.lorsalix.android.queeryme.data.Presenter;

//
// Presenter card
//
public class PresenterLinkCard extends RecyclerView.ViewHolder implements View.OnClickListener {
  /**
   * Used both to reach the activity's fragment manager and as Glide's lifecycle owner for the
   * photo load.
   */
  private Fragment frag;
  private TextView name;
  private ImageView icon;
  private TextView details;
  /**
   * Null until setPresenter receives a non-null presenter; onClick ignores taps until then.
   */
  private Presenter presenter;

  public PresenterLinkCard(Fragment f, View itemView) {
    super(itemView);

    frag = f;

    // Watch for taps
    final RelativeLayout card = (RelativeLayout) itemView.findViewById(R.id.card);
    // The whole card layout is the tap target.
    card.setOnClickListener(this);

    name = (TextView) itemView.findViewById(R.id.name);
    details = (TextView) itemView.findViewById(R.id.details);
    icon = (ImageView) itemView.findViewById(R.id.icon);
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Called when the card is tapped
  //
  @Override
  public void onClick(View v) {
    // Without a bound presenter there is no id to pass, so the tap is dropped.
    if(presenter != null) {
      // Create a new fragment
      PresenterDetailFragment fragment = new PresenterDetailFragment();

      // Pass in all the data we need to display
      Bundle args = new Bundle();
      args.putString("title", presenter.getName());
      args.putInt("presenter_id", presenter.getId());
      fragment.setArguments(args);

      FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
      // replace swaps the page in content_frame, and the unnamed back stack entry lets Back return
      // to the list.
      fragmentManager.beginTransaction()
              .replace(R.id.content_frame, fragment)
              .addToBackStack(null)
              .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
              .commit();
    }
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Render the presenter card in the view
  //
  public void setPresenter(Presenter p) {
    // A null presenter leaves the stored presenter and the shown views as they were.
    if(p != null) {
      presenter = p;

      // Set the presenter name
      if (name != null) {
        // Names that fail Utils.isValidString hide the view rather than show empty text.
        if (Utils.isValidString(p.getName()))
          name.setText(p.getName());
        else
          name.setVisibility(View.GONE);
      }

      // Set the details
      if (details != null) {
        final String s = p.getSummary();
        // The summary follows the same rule: shown if valid, otherwise hidden.
        if(Utils.isValidString(s))
          details.setText(s);
        else
          details.setVisibility(View.GONE);
      }

      // Render the icon
      if (icon != null) {
        if (p.hasImage()) {
          // The image request is built from the presenter's id, a maximum width of 200 and the
          // application id.
          String url = "http://www.images.example/display/viewimage_identity.php?id=" + p.getId() + "&maxwidth=200&appID=" + Common.APPLICATION_ID;
          Glide.with(frag).load(url).into(icon);
        } else {
          // Presenters without an image get no placeholder; the icon view is hidden instead.
          icon.setVisibility(View.GONE);
        }
      }
    }
  }
}
