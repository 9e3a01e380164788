/*
 * Supplies the pages of a photo swipe view, mixing ad pages in among photo pages when ads are on.
 * The constructor fixes the ad frequency and ad count once; getCount adds them to the photo count,
 * and getItem maps each page position to either an ad page or a photo index. setPrimaryItem
 * records the page on screen so getCurrentFragment can return it.
 */
package com.lorsalix.android.queeryme.fragments.photos;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.data.Album;
import com.lorsalix.android.queeryme.data.DataVault;

public class PhotoAlbumSlideAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "PhotoAlbumSlideAdapter";
    private Album album;
    private PhotoAlbumFragment parent;
    /**
     * A value of 0 means no ad pages; it is set only when DataVault.useAds() is true.
     */
    private int adFrequency = 0;
    private int numAds = 0;
    private Fragment mCurrentFragment;

    public PhotoAlbumSlideAdapter(Album a, FragmentManager fm, PhotoAlbumFragment parent) {
        super(fm);

        album = a;
        this.parent = parent;
        if ( DataVault.useAds() ) {
            adFrequency = DataVault.getAdFrequency();
        }

        // A frequency of 1 is excluded because adFrequency - 1 would be zero.
        if ( adFrequency > 1 ) {
            // One ad follows every adFrequency - 1 photos: e.g. 10 photos with frequency 4 give 3
            // ad pages and 13 pages in all.
            numAds = (album.getNumPhotos() / (adFrequency - 1));
        }
    }

    public String getAlbumTitle() {
        return album.getTitle();
    }

    @Override
    public Fragment getItem(int i) {

        Fragment f;

        // Page i is an ad when i + 1 is a multiple of the frequency: with frequency 4, pages 3, 7
        // and 11 are ads.
        if ( adFrequency > 0 && ((i + 1) % adFrequency ) == 0 ) {
            f = new PhotoAlbumAdFragment();
        } else {
            PhotoFragment fragment = new PhotoFragment();

            fragment.setAlbumID(album.getID());
            fragment.setAlbumURL(album.getScriptURL());
            fragment.setParent(parent);

            if ( adFrequency > 0 ){
                // Subtracts the ads before this page: with frequency 4, page 5 becomes photo 5 - 1
                // = 4.
                i = i - (i / adFrequency);
            }

            fragment.setMyIndex(i);

            Log.e(TAG, "Loading photo#"+i);

            f = fragment;
        }

        return f;
    }

    @Override
    public int getCount() {
        return album.getNumPhotos() + numAds;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this for the page it shows; the field is replaced only when that page
        // changes.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }
}
