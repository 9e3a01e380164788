/*
 * Fills one channel's tab with ArticleLinkCard rows, one per article, each told the article and
 * its channel id. The list starts empty. loadItems, refreshItems and expandList ask DataVault to
 * fetch news for the channel and report to the notifier, and refreshComplete then takes the cached
 * list from DataVault and redraws.
 */
package com.lorsalix.android.queeryme.fragments.news;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.News;

import java.util.ArrayList;
import java.util.List;

/**
 * This will create the adapter for a single tab
 */

class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Fragment frag;
    /**
     * Channel id, used for every DataVault request and passed to each card.
     */
    private int channel;

    private List<News> articles;

    NewsListAdapter(Fragment frag, int channel)
    {
        this.frag = frag;
        this.channel = channel;
        articles = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 1 selects the article card layout in onCreateViewHolder.
        return articles != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        ArticleLinkCard cardView;
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.card_article_link, viewGroup, false);
                cardView = new ArticleLinkCard(frag, view);
                break;
            }
            default: {
                cardView = null;
                break;
            }
        }
        return cardView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ArticleLinkCard) {
            ArticleLinkCard cardView = (ArticleLinkCard) viewHolder;
            cardView.setArticle(articles.get(position));
            cardView.setChannel(channel);
        }
    }

    public boolean loadItems(DataVault.DataSetNotifier notifier)
    {
        // When refreshNews returns false, the notifier is called at once with "news" so the caller
        // goes on as if refreshed; the return value says whether a fetch is still pending.
        if (!DataVault.refreshNews(frag.getContext(), notifier, true, false, channel)) {
            notifier.dataSetChanged("news");
            return false;
        }
        else
            return true;
    }

    public void refreshItems(DataVault.DataSetNotifier notifier)
    {
        DataVault.refreshNews(frag.getContext(), notifier, true, true, channel);
        // Cleared right after the request, so the list stays empty until refreshComplete reloads
        // it.
        articles.clear();
        notifyDataSetChanged();
    }

    public void refreshComplete()
    {
        articles = DataVault.getNewsList(channel);
        notifyDataSetChanged();
    }

    public boolean expandList(DataVault.DataSetNotifier notifier, int offset)
    {
        // Asks for 25 more articles starting at offset; the result always reports true.
        DataVault.loadMoreNews(frag.getContext(), notifier, true, channel, offset, 25);
        return true;
    }

    News getArticleAt(int pos)
    {
        // Null for an empty list; otherwise pos must be a valid index.
        return (articles != null && articles.size() > 0) ? articles.get(pos) : null;
    }
}
