package com.lorsalix.android.queeryme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.SmartMenuItem;
import com.lorsalix.android.queeryme.fragments.screens.HomeScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import host.Host;

/**
 * Checks that startup builds the drawer from the server's menu, and that a failed connection can
 * be retried.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void startOpensTheServersMenu() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            // start() returns the first activity reached, which with the server up must be
            // MainActivity.
            Activity a = host.start();
            assertTrue(a instanceof MainActivity);
            List<String> drawer = host.drawer();
            // Every menu item the app loaded into DataVault must have an entry in the drawer.
            for (SmartMenuItem mi : DataVault.getSmartMenuItems()) {
                assertTrue(mi.getName(), drawer.contains(mi.getName()));
            }
            // The server's items come first. Settings and Send feedback always close the list, in
            // that order.
            assertEquals(Arrays.asList("Settings", "Send feedback"), drawer.subList(drawer.size() - 2, drawer.size()));

            host.step("back");
            host.step(drawer.get(0));
            // The first drawer entry must open a HomeScreenFragment whose own text shows that
            // entry's name.
            assertTrue(((MainActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeScreenFragment);
            assertTrue(host.screenTexts().contains(drawer.get(0)));
        } finally {
            host.stop();
        }
    }

    @Test
    public void serverDownShowsTheConnectionErrorAndRetryLoads() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            // The port is read before stopping, so the server can come back at the address the app
            // already uses.
            int port = new URL(Common.APPS_URL).getPort();
            host.server.stop();
            // With the server down, startup stays on the loading screen and shows the connection
            // error.
            assertTrue(host.start() instanceof LoadingScreenActivity);
            assertTrue(host.texts().contains("Connection Error"));

            // Restarting on the same port keeps Common.APPS_URL valid, so the retry tap reaches it
            // and ends on MainActivity.
            host.server.start(port);
            host.step("Tap to retry");
            assertTrue(host.current() instanceof MainActivity);
        } finally {
            host.stop();
        }
    }
}
