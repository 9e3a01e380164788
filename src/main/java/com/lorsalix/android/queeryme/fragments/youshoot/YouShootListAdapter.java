/*
 * Feeds the YouShoot album list into a RecyclerView as YouShootLinkCard rows. The list starts
 * empty and fills only when refreshComplete takes the album list from DataVault. The owning
 * fragment therefore calls loadItems or refreshItems and then refreshComplete once it is told the
 * "youshootalbums" data set changed.
 */
package com.lorsalix.android.queeryme.fragments.youshoot;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.YouShootAlbum;

import java.util.ArrayList;
import java.util.List;

// This adapter lists the YouShoot albums as link cards.  The albums are loaded from the server through the DataVault.

public class YouShootListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Fragment frag;
    private List<YouShootAlbum> albums;

    YouShootListAdapter(Fragment fragment) {
        frag = fragment;
        albums = new ArrayList<YouShootAlbum>();
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets view type 1 while the list exists, and onCreateViewHolder maps that type
        // to the link card layout.
        return(albums != null ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder c = null;
        switch (viewType) {
            case 1:
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_youshoot_link, viewGroup, false);
                c = new YouShootLinkCard(frag, v);
                break;
        }
        return (c);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binds by position into albums, which is the same list getItemCount measures, so the two
        // stay in step.
        if (holder instanceof YouShootLinkCard) {
            YouShootLinkCard c = (YouShootLinkCard)holder;
            c.setAlbum(albums.get(position));
        }
    }

    /**
     * If DataVault says no refresh is needed, the caller is notified at once and false is
     * returned. Otherwise a refresh is started that notifies later, and true is returned.
     */
    public boolean loadItems(DataVault.DataSetNotifier fragment) {
        boolean handled = true;
        if (DataVault.needToRefreshYouShootAlbums() == false) {
            fragment.dataSetChanged("youshootalbums");
            handled = false;
        }
        else {
            DataVault.refreshYouShootAlbums(frag.getContext(),fragment,true);
        }
        return (handled);
    }

    public void refreshItems(DataVault.DataSetNotifier fragment) {
        DataVault.refreshYouShootAlbums(frag.getContext(), fragment, true);
        // Rows are emptied right away so the old albums vanish while the refresh runs;
        // refreshComplete fills them again.
        albums.clear();
        notifyDataSetChanged();
    }

    public void refreshComplete() {
        // Replaces the list with whatever DataVault now holds and redraws every row.
        albums = DataVault.getYouShootAlbumList();
        notifyDataSetChanged();
    }
}
