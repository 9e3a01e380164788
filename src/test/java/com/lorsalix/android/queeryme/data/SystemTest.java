/*
 * Checks the system, city, coupon, app, channel and language loaders and how they behave on bad
 * replies, starting a host in each test under Robolectric. Three tests read the normal feeds; the
 * rest go through onBrokenServer, which points the static Common.APPS_URL at a local ContentServer
 * serving broken files from a temporary folder. Those tests check that a refresh still calls back
 * once and stores nothing. Common.APPS_URL and DataVault's language are shared by all tests, so
 * both are put back in finally blocks.
 */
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SystemTest
{
    /**
     * TemporaryFolder gives each test its own root for the broken server's files and deletes it
     * after the test.
     */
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
        // The smart menu has 23 entries; sub-items are fetched by an entry's id, here the third
        // entry's, whose second sub-item is "Festival".
        assertEquals(23, menu.size());
        assertEquals("Home", menu.get(0).getType());
        assertEquals("1", menu.get(0).getVar2());
        assertEquals(5, menu.get(3).getHubID());
        assertEquals("Festival", DataVault.getSmartMenuSubItems(menu.get(2).getId()).get(1).getName());

        // The 'ad' notification comes first, unless offers are turned off.
        assertEquals(1, DataVault.getAppNotification(c).getId());
        assertEquals("ad", DataVault.getAppNotification(c).getType());
        // commit stores the preference before getAppNotification reads it; with offers off, the ad
        // is passed over for the next notification.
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
        final String[] loaded = {null};
        // The callback gets the key of the feed that finished; the load is asynchronous, so the
        // test waits until a key is set.
        DataVault.refreshCities(c, k -> loaded[0] = k, true, true);
        TestHost.await(() -> loaded[0] != null);
        assertEquals("cities", loaded[0]);
        assertEquals("Fort Worth", DataVault.getCity(2).getName());

        DataVault.refreshCoupons(c, null, false);
        assertEquals("MERCH10", DataVault.getCoupon(2).getRedemptionCode());
        assertTrue(DataVault.getCoupon(2).requiresLogin());
        // The redeemed state is checked after a fresh refreshCoupons, so it must outlast a reload
        // of the coupon feed.
        DataVault.redeemCoupon(1);
        DataVault.refreshCoupons(c, null, false);
        assertTrue(DataVault.getCoupon(1).isRedeemed());

        DataVault.refreshApps(c, null, false);
        List<App> apps = DataVault.getAppsList();
        // Two apps in feed order, the first with id 124.
        assertEquals(2, apps.size());
        assertEquals(124, apps.get(0).getId());
    }

    @Test
    public void spanishTranslations() throws Exception
    {
        Context c = TestHost.start();
        Locale saved = Locale.getDefault();
        try {
            // Only the language code is set, with no country; setLanguage still matches Spanish,
            // language id 2.
            Locale.setDefault(new Locale("es"));
            DataVault.refreshLanguages(c, null, false);
            DataVault.setLanguage();
            assertEquals(2, DataVault.getLanguageID());
            assertEquals("Noticias", DataVault.translateString("News"));

            List<String> loaded = new ArrayList<>();
            // Collecting keys in a list shows the callback ran exactly once, with "channels".
            DataVault.refreshChannels(c, loaded::add, false);
            assertEquals(Arrays.asList("channels"), loaded);
            assertEquals("Artes", DataVault.getChannelList().get(1).getName());

            // The system feed is loaded after the language is set, so menu names and publisher
            // text come back in Spanish.
            DataVault.refreshSystem(c, null, false);
            assertEquals("Inicio", DataVault.getSmartMenuItems().get(0).getName());
            // The news tab's first sub-tab, not tab 1 (Inicio).
            assertEquals("Noticias locales", DataVault.getSmartMenuSubItems(11).get(0).getName());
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
        // The system feed answers with success false; the callback still runs once and the menu
        // stays empty.
        onBrokenServer(() -> DataVault.refreshSystem(c, k -> n[0]++, false));
        assertEquals(1, n[0]);
        assertEquals(0, DataVault.getSmartMenuItems().size());
    }

    @Test
    public void httpError() throws Exception
    {
        Context c = TestHost.start();
        final int[] n = {0};
        // There is no channels file on this server, so the request fails with 404; the callback
        // still runs once and no channels are stored.
        onBrokenServer(() -> DataVault.refreshChannels(c, k -> n[0]++, false));
        assertEquals(1, n[0]);
        assertEquals(0, DataVault.getChannelList().size());
    }

    @Test
    public void bodyNotJSON() throws Exception
    {
        Context c = TestHost.start();
        final int[] n = {0};
        // The languages reply is HTML; after the single callback setLanguage finds no language and
        // the id stays -1.
        onBrokenServer(() -> DataVault.refreshLanguages(c, k -> n[0]++, false));
        assertEquals(1, n[0]);
        DataVault.setLanguage();
        assertEquals(-1, DataVault.getLanguageID());
    }

    @Test
    public void feedsBreakingOffStoreNone() throws Exception
    {
        Context c = TestHost.start();
        // Each of these feeds breaks off at its second entry; the checks below show that even the
        // valid first entries are not kept, so a feed is stored whole or not at all.
        onBrokenServer(() -> {
            DataVault.refreshApps(c, null, false);
            DataVault.refreshBusinesses(c, 1, null, true, false);
            DataVault.refreshBlogs(c, null, false);
        });
        assertEquals(0, DataVault.getAppsList().size());
        assertFalse(DataVault.hasBusinesses());
        assertFalse(DataVault.hasBlogs());
    }

    /**
     * Runs the job against a server whose system feed refuses, whose languages feed is not JSON
     * and which has no channels feed (HTTP 404); its apps, businesses and blogs break off at their
     * second entry (an id that is no number, a custom field without a value, a comment that is no
     * object).
     */
    private void onBrokenServer(Runnable job) throws Exception
    {
        // Feed files go under files/json and this app's id, named after their feeds; no channels
        // file is written.
        File dir = new File(tmp.getRoot(), "files/json/" + Common.APPLICATION_ID);
        dir.mkdirs();
        Files.write(new File(dir, "system.json").toPath(),
                "{\"success\":\"false\",\"msg\":\"This app is not published.\"}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "languages.json").toPath(),
                "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "otherapps.json").toPath(),
                "{\"apps\":[{\"id\":124},{\"id\":\"x\"}]}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "businesses_1.json").toPath(),
                "{\"businesses\":[{\"id\":1},{\"id\":2,\"custom_fields\":[{\"id\":1}]}]}".getBytes(StandardCharsets.UTF_8));
        // The blogs file goes under data, beside files, not under files/json.
        File data = new File(tmp.getRoot(), "data");
        data.mkdirs();
        Files.write(new File(data, "blogs.json").toPath(),
                "{\"blogs\":[{\"id\":1,\"app_id\":123,\"timestamp\":2},{\"id\":2,\"app_id\":123,\"timestamp\":1,\"comments\":[1]}]}".getBytes(StandardCharsets.UTF_8));
        // start(0) lets the server take a free port; its url replaces APPS_URL only while the job
        // runs.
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
