/*
 * Drives the reader from the download prompt through a three-page issue, swiping, seeking, tapping
 * hotspots, opening a link and pinching to zoom, then replaces the stored issue with another whose
 * last page has no image. The toolbar title reads "issue • page n" and the seek bar's progress
 * follow the pager, whose items count from 0 while pages and progress count from 1. The helpers
 * find a page's fragment by its page number and then search its views depth first for one whose
 * tag is a PublicationPageComponent whose parent has the wanted action type. A page can only be
 * searched while the pager keeps its fragment's view.
 */
package com.lorsalix.android.queeryme.publications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.fragments.publications.PublicationPageComponent;
import com.lorsalix.android.queeryme.fragments.publications.PublicationPageFragment;
import com.lorsalix.android.queeryme.ui.Gestures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.Predicate;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class PublicationsTest
{
    @Test
    public void issueDownloadsAndReads() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            host.step("No thanks");
            host.step("Magazine");
            host.step("Spring 2026");
            assertTrue(host.texts().contains("Spring 2026:The publication is ready for you to enjoy. Would you like to read it now?"));
            host.step("OK");

            ViewPager pager = host.current().findViewById(R.id.pager);
            SeekBar bar = host.current().findViewById(R.id.pageBar);
            Toolbar toolbar = host.current().findViewById(R.id.toolbar);
            // The issue has three pages, so pager items run 0 to 2.
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals("Spring 2026 \u2022 page 1", toolbar.getTitle().toString());
            // Progress is one more than the pager item: item 0 shows progress 1, matching "page 1"
            // in the title.
            assertEquals(1, bar.getProgress());

            // A swipe to page 2, whose hidden hotspot pops up an image.
            pager.setCurrentItem(1);
            // The title and seek bar are only checked after settling.
            host.settle();
            assertEquals("Spring 2026 \u2022 page 2", toolbar.getTitle().toString());
            assertEquals(2, bar.getProgress());
            // The popup image is the first child of the component's popup group; it is read before
            // any tap so that its visibility can be compared before and after.
            ImageView popup = (ImageView) ((PublicationPageComponent) hotspot(host, 2, "popup").getTag()).popup.getChildAt(0);
            assertEquals(View.GONE, popup.getVisibility());
            hotspot(host, 2, "popup").performClick();
            assertEquals(View.VISIBLE, popup.getVisibility());
            // Its other popup hotspot has no pop image: it shows nothing and hides the first.
            find(page(host, 2).getView(), c -> c.parent.getActionType().equals("popup") && c.parent.getPopImage() == null).performClick();
            assertEquals(View.GONE, popup.getVisibility());

            // The seek bar's end is the last page; its hotspot goes back to page 1.
            Gestures.tap(bar, bar.getWidth() - 1, bar.getHeight() / 2f);
            host.settle();
            // Item 2 is the third page; a tap at the last pixel of the bar's width maps to the
            // bar's end.
            assertEquals(2, pager.getCurrentItem());
            assertEquals("Spring 2026 \u2022 page 3", toolbar.getTitle().toString());
            hotspot(host, 3, "GoToPage").performClick();
            host.settle();
            // Item 0, the cover.
            assertEquals(0, pager.getCurrentItem());

            // The cover's hotspots open a link and go to page 3; the page zooms.
            hotspot(host, 1, "WebLink").performClick();
            host.settle();
            // The newest outside intent is last in the list, so this reads the one the link just
            // sent.
            Intent link = host.outside().get(host.outside().size() - 1);
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https://pride.example.org", link.getDataString());
            View zoom = page(host, 1).getView().findViewById(R.id.zoomLayout);
            Gestures.pinchOpen(zoom);
            // The zoom layout scales its first child rather than itself; a pinch that spreads the
            // fingers threefold must leave that child scaled by more than 1.2.
            assertTrue(((ViewGroup) zoom).getChildAt(0).getScaleX() > 1.2f);
            hotspot(host, 1, "GoToPage").performClick();
            host.settle();
            // The cover's GoToPage hotspot leads to item 2, the third page.
            assertEquals(2, pager.getCurrentItem());

            // Summer's last page has no image yet; the reader still turns to it.
            host.step("back");
            host.step("Summer 2026");
            // It takes the place of the stored issue, then opens.
            host.step("OK");
            assertTrue(host.texts().contains("Summer 2026:The publication is ready for you to enjoy. Would you like to read it now?"));
            host.step("OK");
            // The activity showing the new issue has its own pager, so it is looked up again.
            pager = host.current().findViewById(R.id.pager);
            pager.setCurrentItem(2);
            host.settle();
            assertEquals("Summer 2026 \u2022 page 3", ((Toolbar) host.current().findViewById(R.id.toolbar)).getTitle().toString());
            // Asks the adapter for position 2 to reach the fragment of the third page, whose
            // missing image must leave the ImageView empty.
            Fragment last = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
            assertNull(((ImageView) last.getView().findViewById(R.id.image)).getDrawable());
        } finally {
            host.stop();
        }
    }

    /**
     * Page numbers here start at 1. Only fragments that still have a view count, so a page the
     * pager has dropped fails with "No page n" rather than returning a viewless fragment.
     */
    private static Fragment page(Host host, int n)
    {
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof PublicationPageFragment && ((PublicationPageFragment) f).getPage() == n && f.getView() != null) return f;
        }
        throw new AssertionError("No page " + n);
    }

    /** The hotspot of the page with that action. */
    private static View hotspot(Host host, int n, String action)
    {
        // Takes the first hotspot with this action in depth-first order, so a page with two such
        // hotspots always yields the same one.
        View v = find(page(host, n).getView(), c -> c.parent.getActionType().equals(action));
        if (v == null) throw new AssertionError("No " + action + " on page " + n);
        return v;
    }

    /** The first hotspot whose component matches. */
    private static View find(View v, Predicate<PublicationPageComponent> match)
    {
        // A view is tested before its children, so a tagged group that matches is returned without
        // searching inside it; null comes back when nothing in the tree matches.
        if (v.getTag() instanceof PublicationPageComponent && match.test((PublicationPageComponent) v.getTag())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), match);
                if (f != null) return f;
            }
        }
        return null;
    }
}
