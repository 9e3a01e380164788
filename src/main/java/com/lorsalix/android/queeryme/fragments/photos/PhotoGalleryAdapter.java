/*
 * Supplies one thumbnail view per photo in an album for a grid. Each view is sized from the
 * thumbnail_size dimension and filled by Glide from a URL built from the album's script URL, the
 * position and that size. getItem and getItemId carry no data, so callers work from the position
 * alone.
 */
package com.lorsalix.android.queeryme.fragments.photos;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.Album;

class PhotoGalleryAdapter extends BaseAdapter {

    private Album album;
    private Fragment frag;

    PhotoGalleryAdapter(Fragment f, Album a) {
        frag = f;
        album = a;
    }

    public int getCount() {
        return album.getNumPhotos();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a fresh view is built on every call.
        ImageView imageView = new ImageView(frag.getContext());

        // getDimension returns pixels as a float; the cast drops the fraction.
        int size = (int)frag.getActivity().getResources().getDimension(R.dimen.thumbnail_size);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setPadding(5, 5, 5, 5);
        imageView.setBackgroundResource(R.drawable.photo_image_placeholder);


        // Position 3 with a size of 150 appends "&photoNUM=3&maxwidth=150&maxheight=150&qu=25";
        // each parameter starts with '&', so the script URL must already contain a query string.
        String url = album.getScriptURL() + "&photoNUM=" + position + "&maxwidth=" + size + "&maxheight=" + size + "&qu=" + 25 ;

        // Tying the request to the fragment lets Glide stop it with the fragment's lifecycle.
        Glide.with(frag)
                .load(url)
                .into(imageView);
        return imageView;
    }

}
