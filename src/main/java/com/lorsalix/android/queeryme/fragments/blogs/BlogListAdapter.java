/*
 * Feeds a RecyclerView with blog link cards built from DataVault's blog list. The adapter starts
 * empty, and loadItems either reports cached data to the notifier under "blogs" and "bloggers" or
 * starts a DataVault refresh. refreshComplete later swaps in DataVault.getBlogList() and redraws.
 * refreshItems empties the shown list as soon as a refresh starts, so rows stay blank until
 * refreshComplete runs.
 */
package com.lorsalix.android.queeryme.fragments.blogs;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.Blog;
import com.lorsalix.android.queeryme.data.DataVault;

import java.util.ArrayList;
import java.util.List;

//we are using RecyclerView
public class BlogListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The owning fragment supplies the context for DataVault refreshes and is handed to every
     * BlogLinkCard.
     */
    private Fragment frag;
    /**
     * Starts empty so getItemCount is 0 before any data arrives; refreshComplete replaces the
     * reference rather than filling it.
     */
    private List<Blog> blogs;

    BlogListAdapter(Fragment fragment){
        this.frag = fragment;
        blogs = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return blogs.size();
    }

    @Override
    public int getItemViewType(int position){
        // Type 1 is the only type onCreateViewHolder builds a card for.
        return blogs!=null ? 1 : 0;
    }

    /**
     * These are the Card layouts
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        switch(viewType){
            case 1:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.card_blog_link, viewGroup, false);
                holder = new BlogLinkCard(this.frag, v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if(holder instanceof BlogLinkCard){
            BlogLinkCard card = (BlogLinkCard)holder;
            card.setBlog(this.blogs.get(position));
        }
    }

    /**
     * So what to actually load for this type of list view
     * @return true if a refresh was started
     */
    public boolean loadItems(DataVault.DataSetNotifier fragment) {
        // Stays true unless cached data can be shown at once.
        boolean loading = true;
        if(!DataVault.needToRefreshBlogs()){
            // Both names are reported because BlogListFragment displays data only after counting
            // two notifications.
            fragment.dataSetChanged("blogs");
            fragment.dataSetChanged("bloggers");
            loading = false;
        }else {
            DataVault.refreshBlogs(frag.getContext(), fragment, true);
        }
        return loading;
    }

    /**
     * Refresh the list
     */
    public void refreshItems(DataVault.DataSetNotifier fragment) {
        DataVault.refreshBlogs(frag.getContext(), fragment, true);
        // Cleared after the refresh is started, so the list shows empty until refreshComplete
        // supplies the new list.
        blogs.clear();
        notifyDataSetChanged();
    }


    /**
     * The content has been retrieved, display it!
     */
    public void refreshComplete() {
        this.blogs = DataVault.getBlogList();
        notifyDataSetChanged();
    }
}
