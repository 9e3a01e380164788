package com.lorsalix.android.queeryme.fragments.blogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsalix.android.queeryme.data.Blog;
import com.lorsalix.android.queeryme.data.DataVault;

/**
 * This is the series of fragments that are in the ViewPager we use to page through articles
 */
public class BlogSlideAdapter extends FragmentStatePagerAdapter {

    private int[] articleList;

    /**
     * Simple constructor
     *
     * @param list ids of the blog articles to page through
     * @param fm fragment manager for the pages
     */
    public BlogSlideAdapter(int[] list, FragmentManager fm){
        super(fm);
        this.articleList = list;
    }

    /**
     * Get the item at this index. In this case I'm getting a new {@link com.lorsalix.android.queeryme.fragments.blogs.BlogArticleFragment}
     * and having it display the corresponding article.
     *
     * @param position Int position as indicated by the ViewPager
     * @return Fragment under managment
     */
    @Override
    public Fragment getItem(int position) {
        int id = this.articleList[position];
        Fragment item;
        // Ids of zero or below give an empty page, as the pager cannot take a null fragment.
        if( id <= 0 ){
            item = new Fragment();
        }else{
            Bundle args = new Bundle();
            args.putInt("blog_id", id);
            item = new BlogArticleFragment();
            item.setArguments(args);
        }
        return item;

    }

    /**
     * Returns the stored article id at this page, not a position-based id.
     */
    public int getItemID(int position){
        return this.articleList[position];
    }

    /**
     * Displayed in the Toolbar.
     *
     * @param position page index
     * @return the blog title, or null for an invalid id
     */
    public String getScreenTitle(int position){
        int id = this.articleList[position];
        String title;
        // Ids of zero or below have no article, so no title is given.
        if( id <= 0 ){
            title = null;
        }else{
            Blog blog = DataVault.getBlog(id);
            // Assumes the vault has a blog for every positive id in the list.
            title = blog.getTitle();
        }
        return title;
    }


    @Override
    public int getCount() {
        // Page count equals the number of article ids; a null list, possible when no arguments
        // were given, is not handled here.
        return this.articleList.length;
    }

}
