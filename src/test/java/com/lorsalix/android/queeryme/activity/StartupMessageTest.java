package com.lorsalix.android.queeryme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import host.Host;

/**
 * The startup message shown over the main screen, and how often it may appear.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupMessageTest
{
    /** The pending message shows once with its buttons; the next one waits two hours. */
    @Test
    public void startupMessageShowsOnceAndItsButtonOpensItsLink() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            // Order as shown: title, body, then the positive and negative buttons.
            assertEquals(Arrays.asList("Sponsor offer", "20% off at our partner cafe this weekend.", "Show me", "No thanks"), host.texts());

            host.step("Show me");
            // The button also closes the dialog.
            assertNull(host.dialog());
            // The newest intent sent outside the app is the offer's link.
            Intent link = host.outside().get(host.outside().size() - 1);
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https://sponsor.example/offer", link.getDataString());

            // Back from settings the activity starts again: the "Welcome" message is pending but
            // within two hours of the last one.
            host.step("Settings");
            host.step("back");
            assertEquals(MainActivity.class, host.current().getClass());
            assertNull(host.dialog());
        } finally {
            host.stop();
        }
    }
}
