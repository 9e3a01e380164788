package com.lorsalix.android.queeryme.fragments.conference;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.ConferenceTrack;
import com.lorsalix.android.queeryme.data.DataVault;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the conference track grid; items are held as Object so other view types could be mixed in,
 * but only ConferenceTrack gets type 1.
 */
class ConferenceTrackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<Object> tracks;
  private Fragment frag;

  // ----------------------------------------------------------------------------------------------------------------
  // Constructor
  //
  ConferenceTrackListAdapter(Fragment fragment) {
    frag = fragment;
    tracks = new ArrayList<>();
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Return the size of the adapter's list
  //
  @Override
  public int getItemCount() {
    return tracks.size();
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Return the view type of the item at the given position
  //
  @Override
  public int getItemViewType(int position) {
    // Type 0 has no case in onCreateViewHolder, which then returns null; every item must be a
    // ConferenceTrack.
    int type = 0;
    if(tracks != null) {
      final Object o = tracks.get(position);
      if (o instanceof ConferenceTrack)
        type = 1;
    }
    return type;
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Called when we need to inflate a particular view
  //
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    RecyclerView.ViewHolder card = null;
    View v;

    switch(viewType) {


      // ------------------------------------------------------------------------------------------------
      // Conference track card
      case 1:
        // Extend the card view for the layout we want
        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_conference_track_link, viewGroup, false);
        card = new ConferenceTrackLinkCard(frag, v);
        break;

    }

    return card;
  }

  // ----------------------------------------------------------------------------------------------------------------
  // This is called when a particular view is about to be displayed for a given position
  //
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ConferenceTrackLinkCard c;
    if (holder instanceof ConferenceTrackLinkCard) {
      c = (ConferenceTrackLinkCard) holder;
      c.setTrack((ConferenceTrack)tracks.get(position));
    }
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Tries to load in items from the server
  //
  public boolean loadItems(DataVault.DataSetNotifier fragment) {
    boolean refreshed;

    // When cached data is fresh, it is shown synchronously and the caller gets false, so no
    // spinner is shown.
    if (!DataVault.needToRefreshConferenceTracks()) {
      // Show the original set of data
      refreshComplete();
      refreshed = false;
    }
    else {
      refreshed = true;
      // Show the loading spinner and refresh the list
      refreshItems(fragment);
    }
    return refreshed;
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Calls for a refresh of the list
  //
  public void refreshItems(DataVault.DataSetNotifier fragment) {
    // Starts the fetch first, then empties the list; the notifier's dataSetChanged later calls
    // refreshComplete to refill it.
    DataVault.refreshConferenceTracks(frag.getContext(), fragment, true);
    tracks.clear();
    notifyDataSetChanged();
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Refresh is complete, process list
  //
  public void refreshComplete() {
    final List<ConferenceTrack> ls = DataVault.getConferenceTracks();
    // Appends without clearing, so calling this twice without refreshItems in between duplicates
    // every track.
    for(ConferenceTrack track : ls) {
      tracks.add(track);
    }
    notifyDataSetChanged();
  }

}
