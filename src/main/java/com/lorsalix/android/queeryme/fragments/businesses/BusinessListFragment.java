package com.lorsalix.android.queeryme.fragments.businesses;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;
import com.lorsalix.android.queeryme.user.CityManager;

/**
 * Tabbed business directory with one page per active business category of the current city; it
 * reloads the businesses when they are stale and rebuilds the tabs as each part arrives.
 */
public class BusinessListFragment extends CoreFragment implements DataVault.DataSetNotifier {
    private static final String TAG = "BusinessListFragment";

    private BusinessListPagerAdapter adapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private String synopsisDisplay;
    private int synopsisField = -1;

    private SimpleProgressDialog progressSpinner;
    /**
     * Callbacks still awaited from the load started in onStart: businesses, categories and custom
     * fields each report once.
     */
    private int pendingLoads = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = this.getArguments();
        if (b != null) {
            title = b.getString("title");
            synopsisDisplay = b.getString("synopsis_display");
            // -1 when no custom synopsis field is given.
            synopsisField = b.getInt("synopsis_custom_field", -1);
            this.setTitle(title);
        }

        // The pager starts with the categories DataVault already has; dataSetChanged swaps in
        // fresh ones.
        adapter = new BusinessListPagerAdapter(getChildFragmentManager(),
                DataVault.getActiveBusinessCategoryList(getContext()), this, synopsisDisplay, synopsisField);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_business_list, parent, false);
        setUpToolbar(v, false, false);

        viewPager = (ViewPager) v.findViewById(R.id.tab_view);
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        // The tab names come from the adapter's page titles, and follow each rebuild.
        tabLayout.setupWithViewPager(viewPager);

        initAds((RelativeLayout)v.findViewById(R.id.list_ad));
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set before the call, so no callback can arrive before the count is in place.
        pendingLoads = 3;
        // Only a true result shows the spinner and waits for callbacks; otherwise the count goes
        // back to 0.
        if (DataVault.refreshBusinesses(getContext(), CityManager.getCityCode(getContext()), this, false, true)) {
            progressSpinner = new SimpleProgressDialog(getContext());
            progressSpinner.show();
        } else {
            pendingLoads = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        logActivity("Business List");
    }

    @Override
    public void dataSetChanged(String name) {
        // Checked with <= 0 rather than == 0, so a surplus callback cannot leave the spinner open.
        pendingLoads--;
        if (progressSpinner != null && pendingLoads <= 0) {
            progressSpinner.dismiss();
            // Cleared so a later callback does not dismiss it a second time.
            progressSpinner = null;
        }
        // Categories, businesses and fields arrive separately; the tabs are rebuilt from what is
        // there after each of them.
        if (getContext() != null) {
            adapter.dataChanged(DataVault.getActiveBusinessCategoryList(getContext()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
