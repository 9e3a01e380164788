package com.lorsalix.android.queeryme.fragments.conference;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;

//
// Full screen list of conference tracks
//
public class ConferenceTrackListFragment extends CoreFragment implements SwipeRefreshLayout.OnRefreshListener, DataVault.DataSetNotifier {
  /**
   * Full-screen track list with swipe-to-refresh; it is also the DataVault notifier that ends the
   * refresh.
   */
  private static final String TAG = "ConferenceTrackList";
  protected SwipeRefreshLayout swiper;
  private ConferenceTrackListAdapter adapter;

  // ------------------------------------------------------------------------------------------------------------------
  // Called when creating the fragment
  //
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Retrieve key info passed in the arguments
    final Bundle b = getArguments();
    if (b != null) {
      title = b.getString("title");
      setTitle(title);
    }

    // We want to scrap this object when going to another fragment
    setRetainInstance(false);
  }

  // ------------------------------------------------------------------------------------------------------------------
  // This is called by the parent framework when it wants this object to create its view
  //
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    super.onCreateView(inflater, parent, savedInstanceState);

    // Connect to the elements in the layout (XML markup file)
    // -----------------------------------------------------------------------------------------------------
    final View v = inflater.inflate(R.layout.fragment_conference_track_list, parent, false);
    setUpToolbar(v, false, false);

    // Set refresh listener
    swiper = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
    swiper.setOnRefreshListener(this);

    // A new adapter per view, so items reload in onStart after the view is recreated.
    adapter = new ConferenceTrackListAdapter(this);
    RecyclerView rv = (RecyclerView) v.findViewById(R.id.list);
    rv.setAdapter(adapter);

    // Supply RecyclerView with the correct number of columns
    GridLayoutManager layoutMgr;
    // Column count comes from resources so portrait and landscape can differ.
    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      final int columns = getResources().getInteger(R.integer.portrait_grid);
      layoutMgr = new GridLayoutManager(getContext(), columns);
    }
    else {
      final int columns = getResources().getInteger(R.integer.landscape_grid);
      layoutMgr = new GridLayoutManager(getContext(), columns);
    }
    rv.setLayoutManager(layoutMgr);

    initAds((RelativeLayout)v.findViewById(R.id.list_ad));
    return v;
  }

  // ------------------------------------------------------------------------------------------------------------------
  // Handle refreshing of the list directly by swiping
  //
  @Override
  public void onRefresh() {
    Log.e(TAG, "Refreshing the list!");
    adapter.refreshItems(this);
    // Posted to the view's queue so the spinner state is set after the current layout pass.
    swiper.post(new Runnable() {
      @Override
      public void run() {
        swiper.setRefreshing(true);
      }
    });
  }

  // ------------------------------------------------------------------------------------------------------------------
  // Called when the data source associated with this view has received some data
  //
  @Override
  public void dataSetChanged(String name) {
    Log.e(TAG, "Data set has been changed:" + name);
    swiper.post(new Runnable() {
      @Override
      public void run() {
        swiper.setRefreshing(false);
      }
    });
    // Refills the list from DataVault once the fetch reports back.
    adapter.refreshComplete();
  }

  // ------------------------------------------------------------------------------------------------------------------
  // Called when this view becomes visible
  //
  @Override
  public void onStart() {
    super.onStart();

    // Retrieve number of items in our list, if there are none, load them up
    final int num = adapter.getItemCount();
    // loadItems runs only when the list is empty, and the spinner shows only if it started a
    // network refresh.
    if (num == 0 && adapter.loadItems(this)) {
      swiper.post(new Runnable() {
        @Override
        public void run() {
          swiper.setRefreshing(true);
        }
      });
    }
  }

  // ------------------------------------------------------------------------------------------------------------------
  // Handle activity resume
  //
  @Override
  public void onResume() {
    super.onResume();
    logActivity("Conference Track List");
  }

  // ------------------------------------------------------------------------------------------------------------------
  // Handle activity destroy
  //
  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
