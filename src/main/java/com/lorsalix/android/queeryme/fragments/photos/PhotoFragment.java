/*
 * Shows one photo of an album as a pager page and passes taps on the photo up to the album screen.
 * The setters supply the album URL, album id, index and parent. onSaveInstanceState writes the
 * first three into the saved state, and onCreate reads them back. When no parent was set, onCreate
 * takes it from getParentFragment. onCreateView builds the image request from these fields, so
 * without an album URL the page shows only its layout.
 */
package com.lorsalix.android.queeryme.fragments.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.R;

/**
 * One photo page of an album: the photo with the given index, fetched from the album's script at
 * the size of the screen.
 */
public class PhotoFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PhotoFragment";

    private int albumID;
    private String albumURL;
    private int myIndex;
    private PhotoAlbumFragment parent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A page the pager restored itself was not given the setters' values: they come back
        // from the saved state, and the parent is the album screen holding the pager.
        if (savedInstanceState != null) {
            albumID = savedInstanceState.getInt("albumid");
            albumURL = savedInstanceState.getString("albumurl");
            myIndex = savedInstanceState.getInt("index");
        }
        // The parent is looked up only when no setter supplied one, and only when the parent
        // fragment really is a PhotoAlbumFragment.
        if (parent == null && getParentFragment() instanceof PhotoAlbumFragment) {
            parent = (PhotoAlbumFragment) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo, container, false);

        ImageView photo = (ImageView) v.findViewById(R.id.photo);
        photo.setOnClickListener(this);

        if (albumURL != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // For example, index 3 on a 1080 x 1920 screen appends
            // "&photoNUM=3&maxwidth=1080&maxheight=1920&qu=75". That is full screen size at a
            // higher quality than the 25 used for list thumbnails.
            String url = albumURL + "&photoNUM=" + myIndex + "&maxwidth=" + dm.widthPixels + "&maxheight=" + dm.heightPixels + "&qu=" + 75;
            // fitCenter scales the photo to fit inside the view without cropping.
            Glide.with(this)
                    .load(url)
                    .placeholder(R.drawable.photo_image_placeholder)
                    .fitCenter()
                    .into(photo);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads.
        outState.putInt("albumid", albumID);
        outState.putString("albumurl", albumURL);
        outState.putInt("index", myIndex);
    }

    @Override
    public void onClick(View v) {
        // Without a parent, a tap does nothing.
        if (parent != null) {
            parent.photoTapped();
        }
    }

    public void setAlbumID(int id) {
        albumID = id;
    }

    public void setAlbumURL(String url) {
        albumURL = url;
    }

    public void setParent(PhotoAlbumFragment fragment) {
        parent = fragment;
    }

    public void setMyIndex(int index) {
        myIndex = index;
    }
}
