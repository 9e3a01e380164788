package com.lorsalix.android.queeryme.fragments.photos;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.Album;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;

/**
 * Swipes through one album's photos, with ad pages between them when ads are on. It opens on
 * the photo given as "start" (a photo index, 0 by default), and its menu opens the album's
 * thumbnail grid. Tapping a photo hides or shows the toolbar.
 */
public class PhotoAlbumFragment extends CoreFragment {

    private static final String TAG = "PhotoAlbumFragment";

    private Album album;
    private ViewPager viewPager;
    private PhotoAlbumSlideAdapter adapter;
    private int start = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, -1 is looked up as the album id.
        int id = -1;
        String type = null;
        Bundle b = getArguments();
        if (b != null) {
            id = b.getInt("albumid");
            title = b.getString("title");
            type = b.getString("type");
            start = b.getInt("start", 0);
            setTitle(title);
        }

        // Any type other than "youshoot", including a missing one, is a regular photo album.
        if (type == null || !type.equalsIgnoreCase("youshoot")) {
            // A missing album leaves album null, and onCreateView then shows an empty pager.
            album = DataVault.getPhotoAlbum(id);
        } else {
            album = DataVault.getYouShootAlbum(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_photo_album, container, false);

        setUpToolbar(v, true, false);

        // Without a stored album there is nothing to page through.
        if (album == null) {
            return v;
        }

        // The pages are nested fragments, so they use the child fragment manager.
        adapter = new PhotoAlbumSlideAdapter(album, getChildFragmentManager(), this);
        viewPager = (ViewPager) v.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        // With ads, every adFrequency-th page is an ad, so photo n sits on page n + n/(f-1): with
        // a frequency of 4, photo 3 is on page 4.
        int page = start;
        if (DataVault.useAds()) {
            int f = DataVault.getAdFrequency();
            // A frequency of 1 or less adds no offset, and f - 1 is never zero in the division.
            if (f > 1) {
                page = start + start / (f - 1);
            }
        }
        viewPager.setCurrentItem(page);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.photo_album_menu, menu);
        menu.findItem(R.id.action_gallery).setTitle(DataVault.translateString("Thumbnails"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_gallery) {
            // The thumbnail grid gets the same id, title and type so it opens the same album.
            if (album != null) {
                PhotoGalleryFragment f = new PhotoGalleryFragment();
                Bundle args = new Bundle();
                args.putInt("albumid", album.getID());
                args.putString("title", title);
                args.putString("type", album.getType());
                f.setArguments(args);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, f)
                        .addToBackStack(null)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }
            // The tap counts as handled even with no album, so it does nothing.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by a photo page when the user taps the photo: the toolbar is hidden to give the
     * photo the whole screen, or shown again.
     */
    public void photoTapped() {
        // toolbar is set by setUpToolbar, so it can be null until the view exists.
        if (toolbar != null) {
            toolbar.setVisibility(toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logActivity("Photo Album");
    }
}
