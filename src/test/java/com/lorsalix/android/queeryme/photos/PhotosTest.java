/*
 * Opens the photos screen and checks that albums load one page at a time. It then turns ads on and
 * opens an album to see that the slide pager puts an ad on every fifth page while every photo
 * still gets a page. Finally, the thumbnail grid must open the pager on the page that holds the
 * tapped photo, counting the ads before it.
 */
package com.lorsalix.android.queeryme.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.photos.PhotoAlbumAdFragment;
import com.lorsalix.android.queeryme.fragments.photos.PhotoAlbumSlideAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest
{
    @Test
    public void albumsPageInAndEveryPhotoIsReachable() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            host.step("No thanks");
            host.step("Photos");
            RecyclerView list = host.current().findViewById(R.id.list);
            assertEquals(20, list.getAdapter().getItemCount());
            // Scrolling near the end of the first page loads the next one.
            list.scrollBy(0, 20000);
            host.settle();
            assertEquals(22, list.getAdapter().getItemCount());

            // Ads on, one in every 5 pages: the 24 photos of the album all have a page.
            DataVault.getDB().mDb.execSQL("UPDATE System SET ads = '1'");
            list.scrollToPosition(0);
            host.settle();
            host.step("Parade Day");
            ViewPager pager = host.current().findViewById(R.id.pager);
            PhotoAlbumSlideAdapter pages = (PhotoAlbumSlideAdapter) pager.getAdapter();
            Set<Integer> photos = new HashSet<>();
            for (int i = 0; i < pages.getCount(); i++) {
                Fragment f = pages.getItem(i);
                // Pages 4, 9, 14 and so on, those where i + 1 is a multiple of 5, must be ads, and
                // no other page may be.
                assertEquals("page " + i, (i + 1) % 5 == 0, f instanceof PhotoAlbumAdFragment);
                if (!(f instanceof PhotoAlbumAdFragment)) photos.add(index(f));
            }
            // A set of 24 indices that includes the last one, 23, shows that no photo is skipped
            // or repeated.
            assertEquals(24, photos.size());
            assertTrue(photos.contains(23));

            // The thumbnail grid jumps to the tapped photo: photo 7 is on page 8, after one ad.
            host.step("Thumbnails");
            GridView grid = host.current().findViewById(R.id.gallery_grid);
            assertEquals(24, grid.getCount());
            grid.performItemClick(grid.getChildAt(7), 7, 0);
            host.settle();
            pager = host.current().findViewById(R.id.pager);
            // Pages 0 to 3 hold photos 0 to 3, page 4 is the ad, and pages 5 to 8 hold photos 4 to
            // 7.
            assertEquals(8, pager.getCurrentItem());
            assertEquals(7, index(((PhotoAlbumSlideAdapter) pager.getAdapter()).getItem(8)));
        } finally {
            host.stop();
        }
    }

    /** The photo a page shows, as the page saves it. */
    private static int index(Fragment photoPage)
    {
        // The page's saved state holds its photo under index; getInt yields 0 if the key is
        // missing.
        Bundle b = new Bundle();
        photoPage.onSaveInstanceState(b);
        return b.getInt("index");
    }
}
