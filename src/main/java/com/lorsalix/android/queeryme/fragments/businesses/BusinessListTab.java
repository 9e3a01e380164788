package com.lorsalix.android.queeryme.fragments.businesses;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.BusinessCategory;

/**
 * One tab of the business list, showing the businesses of a single category in a one-column grid;
 * its adapter is created in onCreate and reused across view recreations.
 */
public class BusinessListTab extends Fragment {
  private static final String TAG = "BusinessListTab";
  public boolean valid = true;
  protected BusinessListAdapter adapter;
  /**
   * Stays -1 when the fragment was created without arguments, so the adapter is then built with no
   * real category.
   */
  private int category = -1;
  private GridLayoutManager layoutMgr;  // Single-column layout for the list
  private BusinessListFragment parent;
  private RecyclerView rv;
  private String synopsisType;
  private int synopsisField;

  // ------------------------------------------------------------------------------------------------------------------
  // Create a new instance of this tab
  //
  static BusinessListTab newInstance(BusinessCategory cat, String synopsisType, int synopsisField) {
    BusinessListTab tab = new BusinessListTab();

    // Pass in all the data we need to display
    Bundle args = new Bundle();
    // These keys must match the ones read back in onCreate; a mismatch silently yields 0 or null
    // there.
    args.putInt("category", cat.getId());
    args.putString("syn_type", synopsisType);
    args.putInt("syn_field", synopsisField);

    tab.setArguments(args);
    return tab;
  }

  // ------------------------------------------------------------------------------------------------------------------
  // Called when creating the fragment
  //
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Retrieve key info saved with the newInstance
    final Bundle b = getArguments();
    if (b != null) {
      // Bundle.getInt returns 0 for a missing key, so a bundle without "category" gives 0, not -1.
      category = getArguments().getInt("category");
      synopsisType = getArguments().getString("syn_type");
      synopsisField = getArguments().getInt("syn_field");
    }

    // Built here rather than in onCreateView so the adapter outlives the view and rv can be
    // rebound to it each time the view is recreated.
    adapter = new BusinessListAdapter(this, category, synopsisType, synopsisField);

    // We want to scrap this object when going to another fragment
    setRetainInstance(false);
  }

  // ------------------------------------------------------------------------------------------------------------------
  // Remember the fragment that hosts this tab
  //
  public void setParent(BusinessListFragment fragment) {
    parent = fragment;
  }

  // ------------------------------------------------------------------------------------------------------------------
  // This is called by the parent framework when it wants this object to create its view
  //
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    super.onCreateView(inflater, parent, savedInstanceState);


    // Connect to the elements in the layout (XML markup file)
    // -----------------------------------------------------------------------------------------------------
    final View v = inflater.inflate(R.layout.tab_business_list, parent, false);
    rv = (RecyclerView) v.findViewById(R.id.list);
    rv.setAdapter(adapter);
    // Span count 1 makes the grid behave as a plain vertical list.
    layoutMgr = new GridLayoutManager(getContext(), 1);
    rv.setLayoutManager(layoutMgr);
    // Runs after the adapter is attached so the fresh RecyclerView shows the current data at once.
    dataUpdated();

    return v;
  }

  // ------------------------------------------------------------------------------------------------------------------
  // Called when this view becomes visible
  //
  @Override
  public void onStart() {
    super.onStart();
    Log.e(TAG, ">>> onStart <<<");
  }

  // ------------------------------------------------------------------------------------------------------------------
  // Handle activity resume
  //
  @Override
  public void onResume() {
    super.onResume();
  }

  // ------------------------------------------------------------------------------------------------------------------
  // Handle activity destroy
  //
  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  // ------------------------------------------------------------------------------------------------------------------
  // Let the adapter know that the data has been updated
  //
  public void dataUpdated() {
    // Throws if called before onCreate, since adapter is only created there.
    adapter.dataUpdated();
  }

  // ------------------------------------------------------------------------------------------------------------------
  // Retrieve the category we want to manage
  //
  public int getCategory() {
    return category;
  }

  // ------------------------------------------------------------------------------------------------------------------
  // Store the category we want to manage
  //
  public void setCategory(int category) {
    // Only updates the stored value; the adapter keeps the category it was built with.
    this.category = category;
  }
}
