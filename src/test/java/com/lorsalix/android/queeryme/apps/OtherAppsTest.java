/*
 * Drives the app through a Host on a 360 by 640 dp screen. It declines the first prompt, opens
 * Hotels and then the More Apps grid, checks that two of the publisher's apps are listed, and taps
 * one. The check is that the intent sent outside the app is a market details URI naming that app's
 * package.
 */
package com.lorsalix.android.queeryme.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class OtherAppsTest
{
    /** The grid of the publisher's other apps; an app opens its store page. */
    @Test
    public void appOpensItsStorePage() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            host.step("No thanks");
            host.step("Hotels"); // another list's content is there first
            host.step("More Apps");
            assertTrue(host.screenTexts().containsAll(List.of("Fort Worth Pride", "Texas Film Festival")));
            host.step("Texas Film Festival");
            // outside() returns the intents that left the app, oldest first, so index 0 is the
            // first one sent in this run.
            assertEquals("market://details?id=com.example.texasfilmfest", host.outside().get(0).getDataString());
        } finally {
            host.stop();
        }
    }
}
