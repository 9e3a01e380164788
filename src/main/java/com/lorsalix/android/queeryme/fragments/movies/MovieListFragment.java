/*
 * The top movie screen, with one tab per movie category in a ViewPager. onCreate builds the pager
 * adapter from DataVault's current category list. onCreateView wires the pager, the tabs and the
 * ad area. onStart asks DataVault to refresh the categories and shows a spinner if a fetch began.
 * dataSetChanged then dismisses the spinner, reloads the adapter's categories and renames the
 * tabs.
 */
package com.lorsalix.android.queeryme.fragments.movies;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.MovieCategory;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

public class MovieListFragment extends CoreFragment implements DataVault.DataSetNotifier {
    private static final String TAG = "MovieListFragment";

    private MovieListPagerAdapter adapter;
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

        // Built in onCreate so it exists before onCreateView sets it on the pager; the child
        // fragment manager is used because the tabs are fragments nested in this one.
        adapter = new MovieListPagerAdapter(getChildFragmentManager(), DataVault.getMovieCategoryList(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_movie_list, parent, false);
        setUpToolbar(v, false, false);

        viewPager = (ViewPager) v.findViewById(R.id.tab_view);
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        // setupWithViewPager creates the tabs from the pager's pages, so the adapter must be set
        // first.
        tabLayout.setupWithViewPager(viewPager);

        initAds((RelativeLayout)v.findViewById(R.id.list_ad));
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start; the spinner appears only when a fetch actually began.
        if (DataVault.refreshMovieCategories(getContext(), this, true)) {
            progressSpinner = new SimpleProgressDialog(getContext());
            progressSpinner.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        logActivity("Movie List");
    }

    @Override
    public void dataSetChanged(String name) {
        if (progressSpinner != null) {
            progressSpinner.dismiss();
        }
        // The adapter is updated before the tabs are renamed, so the count and names come from the
        // new category list.
        adapter.dataChanged();
        updateTabs();
    }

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
