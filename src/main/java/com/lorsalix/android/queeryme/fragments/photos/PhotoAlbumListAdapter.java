package com.lorsalix.android.queeryme.fragments.photos;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.PhotoAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the photo albums: a card per album, loaded a page at a time.
 */
class PhotoAlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to each card, which uses its activity for navigation and its lifecycle for image
     * loads.
     */
    private PhotoAlbumListFragment frag;
    private List<PhotoAlbum> albums;

    PhotoAlbumListAdapter(PhotoAlbumListFragment f) {
        frag = f;
        albums = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses type 1, the album card; onCreateViewHolder builds nothing for any other.
        return albums != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case 1:
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_photo_album_link, viewGroup, false);
                vh = new PhotoAlbumLinkCard(frag, v);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoAlbumLinkCard) {
            PhotoAlbumLinkCard c = (PhotoAlbumLinkCard) holder;
            // position indexes albums directly, since getItemCount is albums.size().
            c.setAlbum(albums.get(position));
        }
    }

    /**
     * Returns true when a network refresh was started and completion will come through the
     * notifier. Returns false when the stored albums were shown at once.
     */
    public boolean loadItems(DataVault.DataSetNotifier notifier) {
        boolean res = true;
        // Stored albums are shown at once with no network request, so onStart shows no spinner.
        if (DataVault.hasPhotoAlbums()) {
            refreshComplete();
            res = false;
        } else {
            DataVault.refreshPhotoAlbums(frag.getContext(), notifier, true);
        }
        return res;
    }

    /**
     * Forces a reload of the first page, and empties the visible list until refreshComplete runs.
     */
    public void refreshItems(DataVault.DataSetNotifier notifier) {
        // The request starts before the list is emptied. Until refreshComplete runs, the grid
        // stays blank.
        DataVault.refreshPhotoAlbums(frag.getContext(), notifier, true);
        albums.clear();
        notifyDataSetChanged();
    }

    public void refreshComplete() {
        // Replaces the list with every album DataVault now holds.
        albums = DataVault.getPhotoAlbumList();
        notifyDataSetChanged();
    }

    /**
     * Asks for the next 20 albums starting at offset; the notifier hears when they are stored.
     */
    public boolean expandList(DataVault.DataSetNotifier notifier, int offset) {
        // The page size is fixed at 20. The result is always true, as in loadItems: completion
        // arrives through the notifier.
        DataVault.loadMorePhotoAlbums(frag.getContext(), notifier, true, offset, 20);
        return true;
    }
}
