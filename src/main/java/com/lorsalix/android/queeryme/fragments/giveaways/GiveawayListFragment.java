/*
 * Shows giveaways in tabs, one page per category in DataVault's list of active giveaway
 * categories. The adapter is built once in onCreate and attached to the pager in onCreateView.
 * Each start asks for fresh categories, for the giveaways when DataVault says they are stale, and
 * for the signed-in user's entry status. Each of these results comes back through dataSetChanged,
 * which refreshes the adapter and sets the tab titles again.
 */
package com.lorsalix.android.queeryme.fragments.giveaways;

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
import com.lorsalix.android.queeryme.user.UserManager;

/**
 * Tabbed giveaway list with one page per category that has a giveaway in flight; it loads the
 * categories, the giveaways when none are held, and the signed-in user's entries.
 */
public class GiveawayListFragment extends CoreFragment implements DataVault.DataSetNotifier {
    private static final String TAG = "GiveawayListFragment";

    private GiveawaysPagerAdapter adapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private SimpleProgressDialog progressSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = this.getArguments();
        if (b != null) {
            title = b.getString("title");
            this.setTitle(title);
        }

        // Created in onCreate so it outlives view recreation. It uses the child fragment manager
        // because the pages are nested inside this fragment.
        adapter = new GiveawaysPagerAdapter(getChildFragmentManager(), DataVault.getActiveGiveawayCategoryList(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_giveaway_list, parent, false);
        setUpToolbar(v, false, false);

        viewPager = (ViewPager) v.findViewById(R.id.tab_view);
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Titles are set from the categories once the tabs exist.
        updateTabs();

        initAds((RelativeLayout)v.findViewById(R.id.list_ad));
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Categories are refreshed on every start; the giveaways only when they are stale.
        DataVault.refreshGiveawayCategories(getContext(), this, true);
        // The spinner is shown only while the giveaways themselves load; dataSetChanged dismisses
        // it when they arrive.
        if (DataVault.needToRefreshGiveaways()) {
            progressSpinner = new SimpleProgressDialog(getContext());
            progressSpinner.show();
            DataVault.refreshGiveaways(getContext(), this, true);
        }
        long userID = UserManager.getUserID(getContext());
        // Entry status is only asked for signed-in users; -1 means signed out.
        if (userID != -1) {
            DataVault.refreshGiveawayStatus(getContext(), this, true, userID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        logActivity("Giveaway List");
    }

    @Override
    public void dataSetChanged(String name) {
        // Only the giveaways result ends the spinner. Clearing the field stops later notifications
        // from dismissing it again.
        if (progressSpinner != null && name.equals("giveaways")) {
            progressSpinner.dismiss();
            progressSpinner = null;
        }
        adapter.dataChanged();
        updateTabs();
    }

    /**
     * Goes by index: tab i gets the name of category i. A tab that does not exist yet is skipped.
     */
    private void updateTabs() {
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(adapter.getCategories().get(i).getName());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
