/*
 * Feeds a ViewPager one GiveawayListTab per active giveaway category. dataChanged replaces the
 * category list from DataVault. Because getItemPosition always returns POSITION_NONE, the pager
 * then drops and rebuilds its pages.
 */
package com.lorsalix.android.queeryme.fragments.giveaways;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.GiveawayCategory;

import java.util.List;

class GiveawaysPagerAdapter extends FragmentPagerAdapter {


	private GiveawayListFragment parent;
	private List<GiveawayCategory> categories;
	
	public GiveawaysPagerAdapter(FragmentManager fm, List<GiveawayCategory> cats, GiveawayListFragment parent) {
		super(fm);
		categories = cats;
        this.parent = parent;
    }

	@Override
	public int getCount() {
		return categories.size();
	}

    @Override
    public boolean isViewFromObject(View view, Object fragment) {
        // A page matches when the view is the fragment's root view.
        return ((Fragment) fragment).getView() == view;
    }

    @Override
    public int getItemPosition(Object object){
        return POSITION_NONE;
    }
	
	@Override
	public Fragment getItem(int position) {
		GiveawayListTab fragment = null;
        // Positions outside the category list give null.
        if(position >= 0 && position < categories.size()) {
            GiveawayCategory cat = categories.get(position);
			fragment = GiveawayListTab.newInstance(cat, parent);
        }
		return fragment;
	}

	public List<GiveawayCategory> getCategories(){
		return categories;
	}
	
	void dataChanged(){
		// The new list replaces the one passed to the constructor.
		categories = DataVault.getActiveGiveawayCategoryList();
        notifyDataSetChanged();
	}
	
}
