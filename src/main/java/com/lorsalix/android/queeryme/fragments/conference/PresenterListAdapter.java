package com.lorsalix.android.queeryme.fragments.conference;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Presenter;
import com.lorsalix.android.queeryme.fragments.core.SectionHeaderCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Alphabetical presenter list with a letter header before each new initial of the last name.
 */
class PresenterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<Object> presenters;
  private Fragment frag;

  // ----------------------------------------------------------------------------------------------------------------
  // Constructor
  //
  PresenterListAdapter(Fragment fragment) {
    frag = fragment;
    presenters = new ArrayList<Object>();
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Return the size of the adapter's list
  //
  @Override
  public int getItemCount() {
    return presenters.size();
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Distinguish presenters from section headers
  //
  @Override
  public int getItemViewType(int position) {
    // Type 0 has no matching case and gives a null holder; only Presenter and PresenterCategory
    // items may be stored.
    int type = 0;
    if(presenters != null)  {
      final Object o = presenters.get(position);
      if(o instanceof Presenter)
        type = 1;
      else if(o instanceof PresenterCategory)
        type = 2;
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
      // Presenter card
      case 1:
        // Extend the card view for the layout we want
        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_presenter_link, viewGroup, false);
        card = new PresenterLinkCard(frag, v);
        break;


      // ------------------------------------------------------------------------------------------------
      // Section header
      case 2:
        // Extend the card view for the layout we want
        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_section, viewGroup, false);
        card = new SectionHeaderCard(v);
        break;
    }

    return card;
  }

  // ----------------------------------------------------------------------------------------------------------------
  // This is called when a particular view is about to be displayed for a given position
  //
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    PresenterLinkCard c;
    SectionHeaderCard header;

    if (holder instanceof PresenterLinkCard) {
      c = (PresenterLinkCard) holder;
      c.setPresenter((Presenter)presenters.get(position));
    }
    else if (holder instanceof SectionHeaderCard) {
      header = (SectionHeaderCard) holder;
      final PresenterCategory cat = (PresenterCategory)presenters.get(position);
      header.setText(cat.name);
    }
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Tries to load in items from the server
  //
  public boolean loadItems(DataVault.DataSetNotifier fragment) {
    boolean refreshed;

    // Fresh cached data is shown at once and returns false, so no spinner is shown.
    if (!DataVault.needToRefreshConferencePresenters()) {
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
    // The list is emptied now and rebuilt when the notifier calls refreshComplete.
    DataVault.refreshConferencePresenters(frag.getContext(), fragment, true);
    presenters.clear();
    notifyDataSetChanged();
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Refresh is complete, process list, inserting a header whenever the last name's first letter changes
  //
  public void refreshComplete() {
    final List<Presenter> ls = DataVault.getConferencePresenterList();
    // Starting empty makes the first presenter always open a header.
    String lastCat = "";
    for(Presenter presenter : ls) {
      // Throws on an empty or null last name. Headers only group neighbours, so the list must
      // already be sorted by last name, or a letter would get several headers.
      String firstChar = presenter.getLastName().substring(0, 1).toUpperCase();
      // Case-insensitive, so "a" and "A" share one header; firstChar is already upper case.
      if(!firstChar.equalsIgnoreCase(lastCat)) {
        presenters.add(new PresenterCategory(firstChar));
        lastCat = firstChar;
      }
      // Appends without clearing; a second call without refreshItems duplicates the list and its
      // headers.
      presenters.add(presenter);
    }
    notifyDataSetChanged();
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Hold a single category
  //
  private class PresenterCategory {
    public String name;
    //
    // Constructor
    //
    PresenterCategory(String s) {
      name = s;
    }
  }
}
