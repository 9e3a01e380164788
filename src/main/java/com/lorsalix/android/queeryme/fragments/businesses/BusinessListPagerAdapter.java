package com.lorsalix.android.queeryme.fragments.businesses;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.lorsalix.android.queeryme.data.BusinessCategory;
import com.lorsalix.android.queeryme.data.DataVault;

import java.util.List;

/**
 * Gives one BusinessListTab per category, and a single "All" tab (category 0) when there is no
 * category.
 */
public class BusinessListPagerAdapter extends FragmentPagerAdapter {
    private List<BusinessCategory> categories;
    private BusinessListFragment parent;
    private String synopsisType;
    private int synopsisField;

    public BusinessListPagerAdapter(FragmentManager fm, List<BusinessCategory> categories, BusinessListFragment parent,
                                    String synopsisType, int synopsisField) {
        super(fm);
        this.parent = parent;
        this.synopsisType = synopsisType;
        this.synopsisField = synopsisField;
        // The list must not be null, since setCategories reads its size before anything else.
        setCategories(categories);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object fragment) {
        return ((Fragment) fragment).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager re-attach every page after notifyDataSetChanged, and a
        // re-attached tab reloads its list.
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // Pages are kept by the category id rather than the position, so a tab is never reused for
        // another category when the category list changes.
        return categories.get(position).getId();
    }

    @Override
    public Fragment getItem(int position) {
        BusinessListTab tab = null;
        // A position outside the list gives a null page instead of an exception.
        if (position >= 0 && position < categories.size()) {
            BusinessCategory cat = categories.get(position);
            tab = BusinessListTab.newInstance(cat, synopsisType, synopsisField);
            tab.setParent(parent);
        }
        return tab;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }

    //
    // Called to notify the adapter that the base data set has changed.
    //
    void dataChanged(List<BusinessCategory> categories) {
        setCategories(categories);
        notifyDataSetChanged();
    }

    /**
     * The "All" category is added to the given list itself, so the caller's list holds it too. An
     * empty list therefore still gives getCount() of 1.
     */
    private void setCategories(List<BusinessCategory> categories) {
        this.categories = categories;
        if (categories.size() == 0) {
            // Category id 0 lists every business.
            categories.add(new BusinessCategory(DataVault.translateString("All")));
        }
    }
}
