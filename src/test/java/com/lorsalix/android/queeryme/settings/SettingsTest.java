/*
 * Covers the settings headers, the notification switches, the about pages, choosing a city and
 * resetting the app. Each test starts from a fresh host past the first prompt and stops it
 * afterwards. The about pages are read from the HTML last loaded into the web view activity and
 * must hold no unfilled placeholders. The city choice is checked in preferences, on screen, in the
 * directory, in the giveaway table and in the drawer.
 */
package com.lorsalix.android.queeryme.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.webkit.WebView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.activity.BasicWebViewActivity;
import com.lorsalix.android.queeryme.activity.MainActivity;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.SmartMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

/** Settings: its headers, notification switches and about pages; choosing a city; resetting the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    /**
     * Shared by the setup, the teardown and every test; a new host is made for each test.
     */
    private Host host;

    @Before
    public void start() throws Exception
    {
        host = new Host(new File("target/screens-test"));
        host.start();
        host.step("No thanks");
    }

    @After
    public void stop()
    {
        host.stop();
    }

    @Test
    public void headersSwitchesAndAboutPages() throws Exception
    {
        host.step("Open navigation drawer");
        host.step("Not signed in");
        assertTrue(host.current() instanceof SettingsActivity);
        assertTrue(host.screenTexts().containsAll(Arrays.asList("Account", "Not signed in", "Location", "All cities",
                "Notifications", "About this app", "Version " + Common.LIBRARY_VERSION, "Reset App")));

        host.step("Notifications");
        host.step("Deals and offers");
        host.step("back");
        host.step("Notifications");
        // After "Deals and offers" is tapped and Notifications reopened, only that switch is off;
        // news stays on.
        assertFalse(notificationSwitch("notifications_offers").isChecked());
        assertTrue(notificationSwitch("notifications_news").isChecked());
        host.step("back");

        host.step("About this app");
        List<String> features = new ArrayList<>();
        for (SmartMenuItem mi : DataVault.getSmartMenuItems()) features.add(mi.getName());
        // The version the app reports is compared with the package's version name, and the app
        // page must list the first smart menu item as an HTML list item.
        String version = host.current().getPackageManager().getPackageInfo(host.current().getPackageName(), 0).versionName;
        String app = page("About this App");
        assertTrue(app.contains("Version " + version) && app.contains("<li>" + features.get(0)));
        assertTrue(page("About the Publisher").contains(DataVault.getPublisherInfo()));
        assertTrue(page("Terms of Service").contains(Common.APPLICATION));
        assertTrue(page("Privacy Policy").contains(Common.APPLICATION));
    }

    @Test
    public void chosenCityIsKeptShownAndItsContentReloads()
    {
        host.step("Directory");
        assertTrue(host.screenTexts().contains("Lone Star Diner"));
        host.step("Settings");
        host.step("Location");
        // The city picker lists "All Cities" before the cities.
        assertEquals(Arrays.asList("Cities", "All Cities", "Dallas", "Fort Worth"), host.screenTexts());
        host.step("Fort Worth");
        assertEquals("Fort Worth", PreferenceManager.getDefaultSharedPreferences(host.current()).getString("current_city", null));
        assertTrue(host.screenTexts().contains("Fort Worth"));
        host.step("back");
        // Back in the directory, its list now shows only the chosen city's businesses.
        assertTrue(host.screenTexts().contains("Stockyards Grill"));
        assertFalse(host.screenTexts().contains("Lone Star Diner"));
        // The giveaways reloaded for the new city replace the old ones in the table.
        assertEquals(Arrays.asList("Festival T-Shirt", "Rodeo Passes"), names("SELECT name FROM Giveaway ORDER BY name"));
        host.step("Open navigation drawer");
        assertTrue(host.screenTexts().contains("Fort Worth"));
    }

    @Test
    public void resetAppEmptiesTheDatabaseAndLoadsAgain()
    {
        host.step("Directory");
        Activity before = host.current();
        host.step("Settings");
        host.step("Reset App");
        // Reset brings up a new MainActivity, not the one the directory was in.
        assertTrue(host.current() instanceof MainActivity && host.current() != before);
        assertTrue(names("SELECT name FROM Businesses").isEmpty());
        assertTrue(host.texts().contains("Sponsor offer")); // its "shown" mark went with the data
        host.step("No thanks");
        // After reloading, the drawer's first entry is again the first smart menu item.
        assertEquals(DataVault.getSmartMenuItems().get(0).getName(), host.drawer().get(0));
    }

    private static List<String> names(String query)
    {
        List<String> out = new ArrayList<>();
        // Collects the first column of each row; the cursor is closed by try-with-resources even
        // if an assertion inside fails.
        try (Cursor c = DataVault.getDB().mDb.rawQuery(query, null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    private SwitchPreference notificationSwitch(String key)
    {
        PreferenceActivity a = (PreferenceActivity) host.current();
        // Reads through the framework fragment manager, not the support one, and takes its first
        // fragment as the one showing the switches.
        return (SwitchPreference) ((PreferenceFragment) a.getFragmentManager().getFragments().get(0)).findPreference(key);
    }

    /** Opens the about entry; its page shows in BasicWebViewActivity under its title, filled in. */
    private String page(String entry)
    {
        host.step(entry);
        Activity a = host.current();
        assertTrue(a instanceof BasicWebViewActivity);
        // Each page is titled by its entry, except the publisher page, whose title differs.
        assertTrue(host.screenTexts().contains(entry.equals("About the Publisher") ? "About This Publisher" : entry));
        String html = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        // Fails on any leftover placeholder such as "[NAME]" or "__NAME__"; "(?s)" lets the match
        // span line breaks.
        assertFalse(html, html.matches("(?s).*(\\[[A-Z_]+]|__[A-Z_]+__).*"));
        host.step("back");
        return html;
    }
}
