/*
 * Drives the app from its start screen into the hotels grid, opens one hotel and checks its page.
 * It checks the address view, the description loaded into the web view, and the four intents that
 * the call, email, booking and map actions send out of the app.
 */
package com.lorsalix.android.queeryme.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;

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
public class HotelsTest
{
    /** The grid of hotels; a hotel's page calls, emails, books, maps and describes it. */
    @Test
    public void hotelGridAndPage() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            host.step("No thanks");
            host.step("Hotels");
            assertTrue(host.screenTexts().containsAll(List.of("Downtown Grand Hotel", "Stockyards Inn")));

            host.step("Downtown Grand Hotel");
            Activity a = host.current();
            assertEquals("1500 Main St\nDallas TX 75201", ((TextView) a.findViewById(R.id.map_address)).getText().toString());
            // Robolectric's web view renders nothing, but its shadow keeps the last loadData call,
            // so the description is looked for in that HTML.
            assertTrue(shadowOf((WebView) a.findViewById(R.id.webview_html)).getLastLoadData().data.contains("Rooftop pool"));
            host.step("214-555-0700");
            host.step("stay@downtowngrand.example");
            host.step("Book This Hotel");
            host.step("Navigate");
            // The outside intents are read in the order of the four steps above: call, email,
            // booking page, navigation.
            assertEquals("tel:214-555-0700", host.outside().get(0).getDataString());
            // The email action goes out wrapped, with its own intent carried in EXTRA_INTENT; the
            // scheme-specific part of that intent's data URI is the address.
            Intent email = host.outside().get(1).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("stay@downtowngrand.example", email.getData().getSchemeSpecificPart());
            assertEquals("http://downtowngrand.example/book", host.outside().get(2).getDataString());
            // Only the start of the latitude is checked, so the later digits of the coordinates
            // are left free.
            assertTrue(host.outside().get(3).getDataString().startsWith("google.navigation:q=32.78"));
        } finally {
            host.stop();
        }
    }
}
