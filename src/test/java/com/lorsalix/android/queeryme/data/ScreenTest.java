/*
 * Exercises the data layer's screen, form, geofence, weather and publication loaders under
 * Robolectric, starting a host in each test and then reading back what DataVault or the reader
 * holds. Asynchronous loads report through a callback that bumps a one-element counter array, and
 * TestHost.await polls until the counter equals the number of loads started, so assertions run
 * only after every reply has arrived. Language is process-wide state: the Spanish test sets the
 * default locale, refreshes languages and calls setLanguage before loading, and puts both back in
 * finally.
 */
package com.lorsalix.android.queeryme.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.TestHost;
import com.lorsalix.android.queeryme.json.feeds.WeatherReader;
import com.lorsalix.android.queeryme.services.LoadPublicationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest
{
    @Test
    public void screensLoadEachTypeWithSpanishWelcomes() throws Exception
    {
        Context c = TestHost.start();
        // The default locale is global to the JVM, so it is saved here and restored in finally;
        // without that, Spanish would leak into tests that run later.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("es", "ES"));
            // Languages are refreshed before setLanguage, so that setLanguage has a list to match
            // the default locale against; the screens loaded after it then carry Spanish welcomes.
            DataVault.refreshLanguages(c, null, false);
            DataVault.setLanguage();

            // A one-element array lets the lambdas change the count, because a captured local must
            // be effectively final.
            final int[] n = {0};
            // One load per screen id, 1 to 4; each finished load calls back once, so a count of 4
            // means all four have replied.
            for (int id = 1; id <= 4; id++) DataVault.loadScreen(c, k -> n[0]++, true, id);
            TestHost.await(() -> n[0] == 4);

            assertEquals("Home Screen", DataVault.getScreen(1).getType());
            // Each getNextWelcome call moves on and wraps: with two welcomes the first call gives
            // the first, the second gives the other, and the third is back at the first title.
            assertEquals(2, DataVault.numWelcomes());
            assertEquals("¡Bienvenidos al Orgullo!", DataVault.getNextWelcome().getTitle());
            assertEquals("Hay agua gratis en cada escenario.", DataVault.getNextWelcome().getBody());
            assertEquals("¡Bienvenidos al Orgullo!", DataVault.getNextWelcome().getTitle());

            Screen info = DataVault.getScreen(2);
            assertEquals("Info Screen", info.getType());
            assertTrue(info.getBody().startsWith("<p>"));
            // Forms for screen 2 are asked for under this app's id and come back in order, the
            // first with id 1.
            List<FormLink> forms = DataVault.getScreenForms(2, Common.APPLICATION_ID);
            assertEquals(2, forms.size());
            assertEquals(1, forms.get(0).id);
            assertEquals("Tell us how we did", forms.get(1).text);

            assertEquals("Menu Screen", DataVault.getScreen(3).getType());
            List<Screen.MenuItem> items = DataVault.getScreenMenuItems(3);
            // A menu item links by type and value: "screen" with 2 points at the info screen
            // above, "event_category" with 1 at an event category.
            assertEquals("screen", items.get(0).linkType);
            assertEquals(2, items.get(0).linkValue);
            assertEquals("event_category", items.get(1).linkType);
            assertEquals(1, items.get(1).linkValue);

            assertEquals("Web View", DataVault.getScreen(4).getType());
            assertEquals("https://tickets.example.org/pride", DataVault.getScreen(4).getURL());
        } finally {
            // setLanguage runs again after the old locale is back, so DataVault's language follows
            // the restored locale.
            Locale.setDefault(before);
            DataVault.setLanguage();
        }
    }

    @Test
    public void formsLoadElementsInOrderWithOptions() throws Exception
    {
        Context c = TestHost.start();
        final int[] n = {0};
        DataVault.loadForm(c, k -> n[0]++, true, Common.APPLICATION_ID, 1);
        DataVault.loadForm(c, k -> n[0]++, true, Common.APPLICATION_ID, 2);
        // Both forms must have called back before anything is read.
        TestHost.await(() -> n[0] == 2);

        Form form = DataVault.getForm(1);
        assertEquals("Volunteer Sign-up", form.getTitle());
        assertEquals("Thank you for volunteering!", form.getConfirmation());
        // With no translation for the saved language, the form as loaded.
        DataVault.refreshLanguages(c, null, false);
        // commit writes the preference before returning, so translateForm sees "English" at once.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString("userlanguage", "English").commit();
        assertEquals("Volunteer Sign-up", DataVault.getDB().translateForm(c, 1).get("title"));
        List<Form.FormElement> elements = DataVault.getFormElements(1);
        // Elements come back in position order; the second is a choice whose options are looked up
        // by that element's own id, three of them with "Morning" first.
        assertEquals(4, elements.size());
        assertEquals("choice", elements.get(1).type);
        List<Form.FormElementOption> options = DataVault.getFormElementOptions(elements.get(1).id);
        assertEquals(3, options.size());
        assertEquals("Morning", options.get(0).name);

        // Form 2 is checked for the element type at each position only.
        elements = DataVault.getFormElements(2);
        assertEquals("rating", elements.get(0).type);
        assertEquals("choice", elements.get(1).type);
        assertEquals("text", elements.get(2).type);
        assertEquals("image", elements.get(3).type);
    }

    @Test
    public void geofencesRefreshKeepsTheCurrentFences() throws Exception
    {
        Context c = TestHost.start();
        // With false as the last argument the refresh is read back at once, with no await.
        DataVault.refreshGeofences(c, null, false);

        // Only three fences are kept, and gf4 is not among them.
        assertEquals(3, DataVault.getFences().size());
        assertNull(DataVault.getFence("gf4"));
        Fence f = DataVault.getFence("gf1");
        assertTrue(f.isHappeningNow());
        assertEquals("web link", f.getAction());
        assertEquals("https://pride.example.org/today", f.getUrl());
        assertEquals(250, f.getMeters(), 0);
        // Integer division by one hour truncates, so a fence time of 47.5 hours gives 47; the
        // range 47 to 48 leaves room for time passing while the test runs.
        long hours = f.getFenceTimeMillis() / Common.ONE_HOUR;
        assertTrue(hours >= 47 && hours <= 48);
        // A fence may have no goodbye; it reads back as null.
        assertNull(DataVault.getFence("gf2").getGoodbye());
        assertFalse(DataVault.getFence("gf3").isHappeningNow());
    }

    @Test
    public void weatherReportHasTodayAndSevenDays() throws Exception
    {
        Context c = TestHost.start();
        final int[] n = {0};
        // Both readers share the feed base and the counter; the last argument picks city 1 or 2.
        WeatherReader dallas = new WeatherReader(c, Common.APPS_URL + "json/weather/", k -> n[0]++, 1);
        dallas.go(true);
        WeatherReader fortWorth = new WeatherReader(c, Common.APPS_URL + "json/weather/", k -> n[0]++, 2);
        fortWorth.go(true);
        TestHost.await(() -> n[0] == 2);

        WeatherReport report = dallas.getWeather();
        assertEquals("91", report.temperature_f);
        assertEquals("34", report.iconCode);
        assertEquals("10", report.visibilty);
        // Eight days: today at index 0 plus seven more, so index 2 is two days ahead.
        assertEquals(8, report.weatherDays.size());
        assertEquals("Today", report.weatherDays.get(0).day);
        assertEquals("180", report.weatherDays.get(0).windDir);
        assertEquals("Thunderstorms", report.weatherDays.get(2).skytext);
        // Fort Worth has no weather feed.
        assertNull(fortWorth.getWeather());
    }

    @Test
    public void publicationListAndIssuePagesLoad() throws Exception
    {
        Context c = TestHost.start();
        final int[] n = {0};
        // Publications for id 1 fill the list that getPublicationList reads; two issues, the first
        // with id 12.
        DataVault.refreshPublications(k -> n[0]++, 1);
        TestHost.await(() -> n[0] == 1);
        List<Publication> issues = DataVault.getPublicationList(c, 1);
        assertEquals(2, issues.size());
        assertEquals(12, issues.get(0).getId());
        assertEquals(3, issues.get(1).getPages());

        Intent intent = new Intent(c, LoadPublicationService.class).putExtra("pub_id", 11);
        // The service is built and started as the system would start it, with pub_id 11 in its
        // intent.
        Robolectric.buildService(LoadPublicationService.class, intent).create().startCommand(0, 1);
        // The service loads on its own, so the wait polls until publication 11 reports three
        // pages.
        TestHost.await(() -> DataVault.getNumberOfPages(11) == 3);

        assertEquals(11, DataVault.getLoadedPublicationID());
        // Pages are addressed by publication id and page number, counted from 1.
        Page cover = DataVault.getPublicationPage(11, 1);
        assertEquals("Cover", cover.getTitle());
        assertNotNull(cover.getPortraitImage());
        // Components are looked up by the page's own id, not by its page number.
        List<PageComponent> parts = DataVault.getPageComponents(cover.getId());
        assertEquals(3, parts.size());
        assertEquals("Portrait", parts.get(0).getOrientation());
        assertEquals("GoToPage", parts.get(0).getActionType());
        assertNotNull(parts.get(0).getTapImage());
        assertEquals("Landscape", parts.get(2).getOrientation());
        assertEquals("Parade Map", DataVault.getPublicationPage(11, 2).getTitle());
    }
}
