/*
 * Opens the sponsors list, which groups each sponsor's name and tagline under its category header,
 * and checks it after the first load, after a pull to refresh, and when pulled before the first
 * downloads answer. Native graphics and a fixed screen size let the swipe's coordinates reach the
 * list. A sponsor's page sends its website out as an intent.
 */
package com.lorsalix.android.queeryme.sponsors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.activity.MainActivity;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.sponsors.SponsorListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SponsorsTest
{
    /**
     * Each header is followed by its sponsors' names and taglines; the first two screen texts,
     * which precede the list, are left out of the comparisons.
     */
    private static final List<String> LIST = List.of("Platinum Sponsors", "Metro Bank", "Proud to support the community.",
            "Gold Sponsors", "Lone Star Airlines", "Fly with pride.",
            "Sponsors", "Community Friends", "Local friends of the festival.");

    /** Sponsors under their category headers; pulling reloads them; a sponsor's page opens its website. */
    @Test
    public void sponsorsByCategory() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            host.step("No thanks");
            host.step("Sponsors");
            List<String> t = host.screenTexts();
            assertEquals(LIST, t.subList(2, t.size()));

            // Deleting one sponsor locally shows that the refresh reloads it: afterwards there are
            // three again and the list is unchanged.
            DataVault.getDB().mDb.execSQL("DELETE FROM Sponsors WHERE id = ?", new Object[]{602});
            // A downward drag at x 180 from y 150 to 450, a pull to refresh.
            host.step("@180,150>180,450");
            assertEquals(3, DataVault.getSponsorList().size());
            t = host.screenTexts();
            assertEquals(LIST, t.subList(2, t.size()));
            // The refresh indicator must be off once the reload ends.
            assertFalse(((SwipeRefreshLayout) host.current().findViewById(R.id.swipe)).isRefreshing());

            host.step("Metro Bank");
            host.step("Visit Sponsor Website");
            // The website is the first intent sent outside in this test.
            assertEquals("http://metrobank.example", host.outside().get(0).getDataString());
        } finally {
            host.stop();
        }
    }

    /** Pulled before the first downloads have answered, the list shows each sponsor once. */
    @Test
    public void pullWhileLoading() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            MainActivity a = (MainActivity) host.start();
            host.step("No thanks");
            // Taps the drawer item and runs the pending fragment transaction right away, so the
            // list fragment exists before its first downloads have answered.
            Host.tapItem(((NavigationView) a.findViewById(R.id.nav_view)).getMenu(), "Sponsors");
            a.getSupportFragmentManager().executePendingTransactions();
            ((SponsorListFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
            host.settle();
            List<String> t = host.screenTexts();
            assertEquals(LIST, t.subList(2, t.size()));
        } finally {
            host.stop();
        }
    }
}
