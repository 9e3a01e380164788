package com.lorsalix.android.queeryme.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.TestHost;
import com.lorsalix.android.queeryme.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SystemTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void systemMenuAndNotifications() throws Exception
    {
        Context c = TestHost.start();
        DataVault.refreshSystem(c, null, false);

        assertEquals(1767225600L, DataVault.getGenTimestamp());
        assertFalse(DataVault.useAds());
        assertEquals("F", DataVault.getWeatherType());
        List<SmartMenuItem> menu = DataVault.getSmartMenuItems();
        assertEquals(23, menu.size());
        assertEquals("Home", menu.get(0).getType());
        assertEquals("1", menu.get(0).getVar2());
        assertEquals(5, menu.get(3).getHubID());
        assertEquals("Festival", DataVault.getSmartMenuSubItems(menu.get(2).getId()).get(1).getName());

        // The 'ad' notification comes first, unless offers are turned off.
        assertEquals(1, DataVault.getAppNotification(c).getId());
        Utils.getPreferences(c).edit().putBoolean("notifications_offers", false).commit();
        assertEquals("Welcome", DataVault.getAppNotification(c).getTitle());

        // Reloading as the loading screen does keeps last_notify_time, so the throttle holds.
        DataVault.appNotificationShown(2);
        DataVault.softReset();
        DataVault.refreshSystem(c, null, false);
        assertEquals(23, DataVault.getSmartMenuItems().size());
        assertNull(DataVault.getAppNotification(c));
    }

    @Test
    public void citiesCouponsAndApps() throws Exception
    {
        Context c = TestHost.start();
        final int[] n = {0};
        DataVault.refreshCities(c, k -> n[0]++, true, true);
        TestHost.await(() -> n[0] == 1);
        assertEquals("Fort Worth", DataVault.getCity(2).getName());

        DataVault.refreshCoupons(c, null, false);
        assertEquals("MERCH10", DataVault.getCoupon(2).getRedemptionCode());
        assertTrue(DataVault.getCoupon(2).requiresLogin());
        DataVault.redeemCoupon(1);
        DataVault.refreshCoupons(c, null, false);
        assertTrue(DataVault.getCoupon(1).isRedeemed());

        DataVault.refreshApps(c, null, false);
        List<App> apps = DataVault.getAppsList();
        assertEquals(2, apps.size());
        assertEquals(124, apps.get(0).getId());
    }

    @Test
    public void spanishTranslations() throws Exception
    {
        Context c = TestHost.start();
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("es"));
            DataVault.refreshLanguages(c, null, false);
            DataVault.setLanguage();
            assertEquals(2, DataVault.getLanguageID());
            assertEquals("Noticias", DataVault.translateString("News"));

            DataVault.refreshChannels(c, null, false);
            assertEquals("Artes", DataVault.getChannelList().get(1).getName());

            DataVault.refreshSystem(c, null, false);
            assertEquals("Inicio", DataVault.getSmartMenuItems().get(0).getName());
            assertTrue(DataVault.getPublisherInfo().startsWith("Esta guía"));
        } finally {
            // Back to no language for the tests that follow.
            Locale.setDefault(saved);
            TestHost.start();
            DataVault.setLanguage();
        }
    }

    @Test
    public void refusedReply() throws Exception
    {
        Context c = TestHost.start();
        final int[] n = {0};
        onBrokenServer(() -> DataVault.refreshSystem(c, k -> n[0]++, false));
        assertEquals(1, n[0]);
        assertEquals(0, DataVault.getSmartMenuItems().size());
    }

    @Test
    public void httpError() throws Exception
    {
        Context c = TestHost.start();
        final int[] n = {0};
        onBrokenServer(() -> DataVault.refreshChannels(c, k -> n[0]++, false));
        assertEquals(1, n[0]);
        assertEquals(0, DataVault.getChannelList().size());
    }

    @Test
    public void bodyNotJSON() throws Exception
    {
        Context c = TestHost.start();
        final int[] n = {0};
        onBrokenServer(() -> DataVault.refreshLanguages(c, k -> n[0]++, false));
        assertEquals(1, n[0]);
        DataVault.setLanguage();
        assertEquals(-1, DataVault.getLanguageID());
    }

    /**
     * Runs the job against a server whose system feed refuses, whose languages feed is not JSON
     * and which has no channels feed (HTTP 404).
     */
    private void onBrokenServer(Runnable job) throws Exception
    {
        File dir = new File(tmp.getRoot(), "files/json/" + Common.APPLICATION_ID);
        dir.mkdirs();
        Files.write(new File(dir, "system.json").toPath(),
                "{\"success\":\"false\",\"msg\":\"This app is not published.\"}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "languages.json").toPath(),
                "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8));
        ContentServer server = new ContentServer(tmp.getRoot()).start(0);
        String url = Common.APPS_URL;
        try {
            Common.APPS_URL = server.url();
            job.run();
        } finally {
            Common.APPS_URL = url;
            server.stop();
        }
    }
}
