/*
 * Opens the "Info" menu screen and follows each kind of link on it. A web link sends a view intent
 * and leaves the menu screen in place, an info link opens a screen with its body and form links,
 * and an event link opens an event list whose arguments name the type and category.
 */
package com.lorsalix.android.queeryme.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.activity.MainActivity;
import com.lorsalix.android.queeryme.fragments.events.EventListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    /**
     * The "Info" entry opens a menu screen; its links open the browser (a web view screen), an
     * info screen with its body and form links, and an event category.
     */
    @Test
    public void menuScreenLinksOpenTheirScreensAndEvents() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            MainActivity a = (MainActivity) host.start();
            host.step("No thanks");
            host.step("Info");
            // The menu screen's texts in order: its title first, then its items.
            List<String> guide = Arrays.asList("Info", "Tickets", "Festival Guide", "Who we are", "Every party this weekend", "Buy your tickets");
            assertEquals(guide, host.screenTexts());

            host.step("Buy your tickets");
            Intent browser = host.outside().get(host.outside().size() - 1);
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://tickets.example.org/pride", browser.getDataString());
            // After the browser link, the menu screen is unchanged.
            assertEquals(guide, host.screenTexts());

            host.step("Who we are");
            assertEquals(Arrays.asList("Who we are", "Tickets", "About the Festival",
                    "The festival is run by volunteers from across the city.", "Sign up to volunteer", "Tell us how we did"),
                    host.screenTexts());

            host.step("back");
            host.step("Every party this weekend");
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(f instanceof EventListFragment);
            // The event link reaches EventListFragment through its arguments: type "events" and
            // category 1.
            assertEquals("events", f.getArguments().getString("type"));
            assertEquals(1, f.getArguments().getInt("category"));
        } finally {
            host.stop();
        }
    }
}
