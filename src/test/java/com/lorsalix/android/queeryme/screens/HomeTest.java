/*
 * Runs under the Spanish locale and checks that Home shows its translated title and cycles between
 * two welcome lines. It also checks that the logo opens a screen entry, and that Home still loads
 * when its cached screen rows are deleted and the activity is recreated before they arrive.
 */
package com.lorsalix.android.queeryme.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.activity.MainActivity;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.screens.ScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class HomeTest
{
    /**
     * The two welcome lines; either one may be showing first.
     */
    private static final String WELCOME = "¡Bienvenidos al Orgullo!";
    private static final String HYDRATED = "Mantente hidratado";

    /** On a Spanish device the welcomes cycle in Spanish; the logo opens the Home entry's menuvar1 entry. */
    @Test
    public void welcomesCycleTranslatedAndTheLogoOpensItsEntry() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            MainActivity a = (MainActivity) host.start();
            host.step("No thanks");
            List<String> texts = host.screenTexts();
            assertEquals("Inicio", texts.get(0));
            // Whichever line is up now decides which one the cycle must bring next.
            String shown = texts.contains(WELCOME) ? WELCOME : HYDRATED;
            String next = shown.equals(WELCOME) ? HYDRATED : WELCOME;
            assertTrue(texts.toString(), texts.contains(shown));

            // The wait follows the wall clock with a 20-second limit, settling repeatedly; if the
            // deadline passes, the assertion below fails and prints the texts on screen.
            long end = System.currentTimeMillis() + 20000;
            while (!host.screenTexts().contains(next) && System.currentTimeMillis() < end) host.settle();
            assertTrue(host.screenTexts().toString(), host.screenTexts().contains(next));

            // menuvar1 of the Home entry is 20: the "Info" entry (Spanish "Información").
            host.step("Dallas Teen Pride");
            // The entry opens as a ScreenFragment in the main content frame, titled in Spanish.
            assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ScreenFragment);
            assertEquals("Información", host.screenTexts().get(0));
            assertTrue(host.screenTexts().contains("Festival Guide"));
        } finally {
            host.stop();
        }
    }

    /** Home opened while its screen is not cached, and the device turned before it loads. */
    @Test
    public void homeTurnedWhileItsScreenLoads() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            MainActivity a = (MainActivity) host.start();
            host.step("No thanks");
            // With the Screens table emptied, Home has no cached screen and must load it.
            DataVault.getDB().mDb.execSQL("DELETE FROM Screens");
            Host.tapItem(((NavigationView) a.findViewById(R.id.nav_view)).getMenu(), "Home");
            // Recreating right after the tap, before any settle, makes the screen arrive in the
            // new activity.
            a.recreate();
            host.settle();
            assertEquals("Inicio", host.screenTexts().get(0));
        } finally {
            host.stop();
        }
    }
}
