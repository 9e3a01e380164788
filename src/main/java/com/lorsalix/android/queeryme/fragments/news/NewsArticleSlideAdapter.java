/*
 * Supplies one page per article id to the article pager, mapping each position straight onto the
 * id array it was given, which it keeps by reference. Ids above 0 get a NewsArticleFragment
 * carrying "article_id"; any other id gets an empty fragment.
 */
package com.lorsalix.android.queeryme.fragments.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.News;

public class NewsArticleSlideAdapter extends FragmentStatePagerAdapter {


    /**
     * Position i shows articleList[i], and getCount is its length.
     */
    private int[] articleList;

    public NewsArticleSlideAdapter(int[] list, FragmentManager fm)
    {
        super(fm);
        articleList = list;
    }

    @Override
    public Fragment getItem(int position) {

        int id = articleList[position];

        // Ids of 0 or below get an empty page, as the pager cannot take a null fragment.
        Fragment fragment = new Fragment();
        if (id > 0) {
            Bundle args = new Bundle();
            args.putInt("article_id", id);
            fragment = new NewsArticleFragment();
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Used by the pager fragment to find the article behind the floating buttons.
     */
    public int getItemID(int position)
    {
        return articleList[position];
    }

    public String getScreenTitle(int position)
    {
        int id = articleList[position];
        String screenTitle = null;
        // Null title for ids of 0 or below, matching the blank pages from getItem.
        if (id > 0) {
            News article = DataVault.getNews(id);
            screenTitle = article.getTitle();
        }
        return screenTitle;
    }

    @Override
    public int getCount()
    {
        return articleList.length;
    }
}
