/*
 * Exercises the business directory screens through a Host on a fixed 360 by 640 dp screen, reading
 * the visible texts and a few views. The first test goes from the category tabs to one business's
 * detail and taps its phone, web and Navigate buttons. It reads back the intents those taps send,
 * then switches the city in Settings and checks that the tabs reload. The second test rewrites the
 * Directory tab row in the database before each opening, so each opening shows a different second
 * line under a business.
 */
package com.lorsalix.android.queeryme.businesses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;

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
public class BusinessDirectoryTest
{
    /** Tabs of the city's categories; a business's detail and its buttons; another city reloads the directory. */
    @Test
    public void directoryOfTheChosenCity() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            host.step("No thanks");
            host.step("Directory");
            List<String> t = host.screenTexts();
            assertTrue(t.containsAll(List.of("Restaurants", "Nightlife", "Shopping", "Lone Star Diner", "Breakfast all day")));
            // A category with no business gets no tab, even though other categories sit beside it.
            assertFalse(t.contains("Services")); // no business in it

            host.step("Lone Star Diner");
            t = host.screenTexts();
            assertTrue(t.containsAll(List.of("214-555-0100", "hello@lonestardiner.example", "http://lonestardiner.example",
                    "Hours : 7am - 10pm", "Price Range : $$")));
            Activity a = host.current();
            // The detail's map address splits street and city onto two lines with a newline,
            // unlike the one-line address the list shows in the second test.
            assertEquals("3900 Cedar Springs Rd\nDallas TX 75219", ((TextView) a.findViewById(R.id.map_address)).getText().toString());
            // The description is HTML loaded into a WebView, so it is read from the shadow's last
            // loaded data and not from the screen texts.
            assertTrue(shadowOf((WebView) a.findViewById(R.id.webview_html)).getLastLoadData().data.contains("A classic diner in Oak Lawn."));
            host.step("214-555-0100");
            host.step("http://lonestardiner.example");
            host.step("Navigate");
            // Each of the three taps adds one intent, kept in tap order: a tel URI, the web
            // address as given, and a navigation URI whose query starts with the latitude.
            List<Intent> out = host.outside();
            assertEquals("tel:214-555-0100", out.get(0).getDataString());
            assertEquals("http://lonestardiner.example", out.get(1).getDataString());
            assertTrue(out.get(2).getDataString().startsWith("google.navigation:q=32.81"));

            host.step("back");
            host.step("Settings");
            host.step("Location");
            host.step("Fort Worth");
            // Going back from Settings reloads the directory for Fort Worth, so a category with no
            // business in that city loses its tab and Dallas businesses drop out.
            host.step("back");
            t = host.screenTexts();
            assertTrue(t.containsAll(List.of("Restaurants", "Shopping", "Stockyards Grill")));
            assertFalse(t.contains("Nightlife") || t.contains("Lone Star Diner"));
        } finally {
            host.stop();
        }
    }

    /** The menu entry picks the list's second line: the summary, the address or a custom field. */
    @Test
    public void synopsisAsTheMenuEntryAsks() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            host.step("No thanks");
            // The update targets the row whose type is Directory; each later Directory step
            // rereads it, so the SQL must run before the step that opens the list.
            String menu = "UPDATE TabBarTab SET synopsis_display = ?, synopsis_custom_field = ? WHERE type = 'Directory'";
            // With synopsis_display set to address, the second line is the one-line address, with
            // the street and city joined by a space.
            DataVault.getDB().mDb.execSQL(menu, new Object[]{"address", -1});
            host.step("Directory");
            assertTrue(host.screenTexts().contains("3900 Cedar Springs Rd Dallas, TX 75219"));
            // With custom and field 1, the second line becomes that custom field's value (the
            // hours) in place of the summary.
            DataVault.getDB().mDb.execSQL(menu, new Object[]{"custom", 1});
            host.step("Directory");
            List<String> t = host.screenTexts();
            assertTrue(t.contains("7am - 10pm") && !t.contains("Breakfast all day"));
        } finally {
            host.stop();
        }
    }
}
