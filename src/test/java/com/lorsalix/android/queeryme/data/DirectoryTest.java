/*
 * Reads the directory-style feeds through DataVault and checks what each list holds and in what
 * order. Before each test it starts the host, saves the default locale, switches to Spanish and
 * reads the languages feed, and clears the CityManager singleton. After each test it restores the
 * locale and clears the singleton again, so no test inherits another's city or language. The tests
 * cover businesses per city, giveaways with an entry, and sponsors, hotels and map pins.
 */
package com.lorsalix.android.queeryme.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.TestHost;
import com.lorsalix.android.queeryme.json.LoadJSONTask;
import com.lorsalix.android.queeryme.user.CityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/** Businesses, giveaways, sponsors, hotels and maps, read in Spanish (language 2). */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest
{
    /**
     * The context from TestHost.start(), passed to every DataVault call in the tests.
     */
    private Context c;
    /**
     * The default locale before the test, put back in restore.
     */
    private Locale locale;

    @Before
    public void spanish() throws Exception
    {
        c = TestHost.start();
        locale = Locale.getDefault();
        // The locale is changed before refreshLanguages and setLanguage run. restore resets the
        // locale and calls setLanguage again, so the language follows the default locale.
        Locale.setDefault(new Locale("es"));
        DataVault.refreshLanguages(c, null, false);
        DataVault.setLanguage();
        forgetCity();
    }

    @After
    public void restore() throws Exception
    {
        Locale.setDefault(locale);
        DataVault.setLanguage();
        forgetCity();
    }

    /** CityManager keeps the city in a static singleton; start and leave at All Cities. */
    private static void forgetCity() throws Exception
    {
        // The private static field named manager is nulled through reflection, so the next
        // CityManager call cannot reuse a manager cached by an earlier test.
        Field f = CityManager.class.getDeclaredField("manager");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Maps each element through the getter in list order, so the assertions also check the order
     * DataVault returns.
     */
    private static <T> List<String> names(List<T> l, Function<T, String> name)
    {
        List<String> s = new ArrayList<>();
        for (T t : l) s.add(name.apply(t));
        return s;
    }

    @Test
    public void directoryFollowsTheCity() throws Exception
    {
        // Cities are loaded before getCityCode is asked for the code that refreshBusinesses
        // filters by.
        DataVault.refreshCities(c, null, true, false);
        assertTrue(DataVault.refreshBusinesses(c, CityManager.getCityCode(c), null, false, false));
        // Category 4 has no business, category 3 no Dallas business.
        assertEquals(Arrays.asList("Restaurantes", "Vida nocturna", "Compras"), names(DataVault.getActiveBusinessCategoryList(c), BusinessCategory::getName));
        Business diner = DataVault.getBusinessList(1).get(0);
        assertEquals("Desayuno todo el día", diner.getSummary());
        assertEquals("7am - 10pm", diner.getCustomFields().get(1));
        assertEquals("Horario", DataVault.getBusinessCustomField(1).getName());
        // The boolean is checked both ways: true for the city's first load above, false for this
        // call with code 0.
        assertFalse(DataVault.refreshBusinesses(c, 0, null, false, false));

        // The preference is written with commit(), which returns only after it is stored, before
        // cityChanged is told about the change. The test then polls until giveaway 503 can be
        // read, and only after that refreshes the businesses.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString("current_city", "Fort Worth").commit();
        CityManager.getSingleton(c).cityChanged(c);
        TestHost.await(() -> DataVault.getGiveaway(503) != null);
        assertTrue(DataVault.refreshBusinesses(c, CityManager.getCityCode(c), null, false, false));
        assertEquals(Arrays.asList("Restaurantes", "Compras"), names(DataVault.getActiveBusinessCategoryList(c), BusinessCategory::getName));
        // getBusinessList(0) now holds the two Fort Worth businesses and nothing from Dallas.
        assertEquals(Arrays.asList("Stockyards Grill", "Sundance Books"), names(DataVault.getBusinessList(0), Business::getName));

        // A venue no city feed lists comes from get_business.php.
        Object[] venue = {null};
        // The request runs from its constructor; the callback writes into a one-element array,
        // since the lambda cannot assign a local, and await polls that slot.
        new BusinessRequest(c, 104, o -> venue[0] = o);
        TestHost.await(() -> venue[0] != null);
        assertEquals("Lugar de eventos", ((Business) venue[0]).getSummary());
    }

    @Test
    public void giveawaysByCategoryAndEntry() throws Exception
    {
        DataVault.refreshGiveawayCategories(c, null, false);
        DataVault.refreshGiveaways(c, null, false);
        // The seeded -1 tab holds the giveaway without a category.
        assertEquals(Arrays.asList("Entradas", "Restaurantes", "Giveaways"), names(DataVault.getActiveGiveawayCategoryList(), GiveawayCategory::getName));
        assertEquals("Festival T-Shirt", DataVault.getGiveawaysList(-1).get(0).getName());
        // Category 1 holds two giveaways, apart from the uncategorized one under -1.
        assertEquals(2, DataVault.getGiveawaysList(1).size());

        long user = 2;
        HashMap<String, String> args = new HashMap<>();
        args.put("appID", "" + Common.APPLICATION_ID);
        args.put("contestID", "501");
        args.put("userID", "" + user);
        args.put("format", "json");
        // The entry for contest 501 and user 2 is sent with immediate() before
        // refreshGiveawayStatus is called for the same user, so the status read afterwards
        // includes it.
        new LoadJSONTask("giveawayenter", Common.APPS_URL + "addgiveawayentry.php", args, null).immediate();
        DataVault.refreshGiveawayStatus(c, null, false, user);
        assertTrue(DataVault.getGiveawayStatus(501));
        // Only the contest that was entered reports true; contest 500 has no entry for user 2.
        assertFalse(DataVault.getGiveawayStatus(500));
    }

    @Test
    public void sponsorsHotelsAndMaps() throws Exception
    {
        // Each refresh's callback bumps the counter, so waiting for 2 means both sponsor
        // categories and sponsors have arrived before the list is read.
        int[] n = {0};
        DataVault.refreshSponsorCategories(c, k -> n[0]++, true);
        DataVault.refreshSponsors(c, k -> n[0]++, true);
        TestHost.await(() -> n[0] == 2);
        List<Sponsor> sponsors = DataVault.getSponsorList();
        assertEquals(Arrays.asList("Banco Metro", "Aerolíneas Lone Star", "Amigos de la comunidad"), names(sponsors, Sponsor::getName));
        // The categories line up by index with the sponsors above.
        assertEquals(Arrays.asList("Patrocinadores platino", "Patrocinadores oro", "Sponsors"), names(sponsors, Sponsor::getCategory));

        DataVault.refreshHotels(c, null, false);
        Hotel hotel = DataVault.getHotelList().get(0);
        assertEquals("<p>Piscina en la azotea, a cinco minutos del desfile.</p>", hotel.getDescription());
        // getFullAddress joins the street line and the city line with a newline.
        assertEquals("1500 Main St\nDallas TX 75201", hotel.getFullAddress());

        DataVault.refreshMaps(c, null, false);
        Map map = DataVault.getMapList().get(0);
        assertEquals("Recinto del festival", map.getTitle());
        // Pins are fetched by the map's id; titles and colors line up by index.
        List<MapPin> pins = DataVault.getMapPinList(map.getId());
        assertEquals(Arrays.asList("Escenario principal", "Primeros auxilios", "Estación de agua"), names(pins, MapPin::getTitle));
        assertEquals(Arrays.asList("red", "blue", "green"), names(pins, MapPin::getColor));
    }
}
