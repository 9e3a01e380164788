package com.lorsalix.android.queeryme.fragments.movies;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.MovieCategory;

import java.util.List;

/**
 * Gives one MovieListTab per category, and always at least one once dataChanged has run.
 */
public class MovieListPagerAdapter extends FragmentPagerAdapter {
    private List<MovieCategory> categories = null;

    public MovieListPagerAdapter(FragmentManager fm, List<MovieCategory> categories, MovieListFragment parent) {
        super(fm);
        this.categories = categories;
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
        // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so a
        // changed category list is shown.
        return POSITION_NONE;
    }

    /**
     * Pages are kept by their category's id, so a rebuilt page takes its own category's tab and
     * not the one that was at its position before.
     */
    @Override
    public long getItemId(int position) {
        return categories.get(position).getId();
    }

    @Override
    public Fragment getItem(int position) {
        MovieListTab tab = null;
        // An out-of-range position yields a null fragment.
        if (position >= 0 && position < categories.size()) {
            MovieCategory cat = categories.get(position);
            tab = MovieListTab.newInstance(cat);
        }
        return tab;
    }

    public List<MovieCategory> getCategories() {
        return categories;
    }

    //
    // Called to notify the adapter that the base data set has changed.
    //
    void dataChanged() {
        categories = DataVault.getMovieCategoryList();
        if (categories.size() == 0) {
            // With no categories, one named "Movies" is added to the list DataVault returned, so
            // the pager never shows zero pages.
            categories.add(new MovieCategory(DataVault.translateString("Movies")));
        }
        notifyDataSetChanged();
    }

    public MovieCategory getCategory(int page) {
        return categories.get(page);
    }
}
