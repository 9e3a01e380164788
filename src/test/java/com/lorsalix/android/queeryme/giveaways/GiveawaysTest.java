/*
 * Follows one giveaway from its list to an entry with a Host: category tabs, the share and rules
 * menu, sign-in when entering, the entry landing in the server store, and the list marking it as
 * entered. Then a city without the giveaway is chosen while its page is open and the activity is
 * rebuilt; the page reports that the load failed, and tapping share sends nothing new.
 */
package com.lorsalix.android.queeryme.giveaways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.webkit.WebView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.activity.BasicWebViewActivity;
import com.lorsalix.android.queeryme.settings.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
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
public class GiveawaysTest
{
    /**
     * Tabs of the categories in flight and one for the rest; entering asks a signed-out user to
     * sign in, then enters through the server, and the list shows it; share and the rules page.
     */
    @Test
    public void enterAGiveaway() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            host.step("No thanks");
            host.step("Giveaways");
            List<String> t = host.screenTexts();
            assertTrue(t.containsAll(List.of("Tickets", "Dining", "Concert Tickets", "Win a pair of tickets.")));
            assertFalse(t.contains("You have entered this contest."));
            TabLayout tabs = host.current().findViewById(R.id.tabs);
            // Two category tabs plus one for giveaways without a category make three.
            assertEquals(3, tabs.getTabCount());
            tabs.getTabAt(2).select();
            host.settle();
            assertTrue(host.screenTexts().contains("Festival T-Shirt")); // no category

            tabs.getTabAt(0).select();
            host.settle();
            host.step("Concert Tickets");
            host.step("@311,589"); // the menu of the share and rules buttons
            host.step("Share");
            // The chooser's wrapped intent carries the share text, which holds the giveaway id as
            // a query parameter.
            Intent share = host.outside().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("?giveaway=500"));
            host.step("Contest Rules");
            assertTrue(host.current() instanceof BasicWebViewActivity);
            // The rules are loaded into the web view as data, and Robolectric's shadow keeps the
            // last such load to read back.
            String rules = shadowOf((WebView) host.current().findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
            // The partner placeholder must be replaced before the rules are shown.
            assertTrue(rules.contains("Official Promotion Rules") && !rules.contains("__PARTNER__"));
            host.step("back");

            host.step("Enter This Contest");
            assertTrue(host.current() instanceof LoginActivity);
            if (host.dialog() != null) host.step("OK"); // no Google sign-in on this device
            host.step("username=alex@example.com");
            host.step("password=rainbow1");
            host.step("SIGN IN");
            host.step("OK");
            // After sign-in the app returns to the giveaway, and entering again goes through the
            // server.
            host.step("Enter This Contest");
            assertTrue(host.screenTexts().contains("You have been entered in this contest. You will be notified via email when it is awarded."));
            JSONArray entries = host.server.store().list("giveaways", "entries");
            JSONObject last = entries.getJSONObject(entries.length() - 1);
            assertEquals(500, last.getInt("contest_id"));
            assertEquals(1, last.getInt("user_id"));

            host.step("back");
            t = host.screenTexts();
            // The entered note sits two texts after the giveaway's title in screen order.
            assertEquals("You have entered this contest.", t.get(t.indexOf("Concert Tickets") + 2));

            // Its page turned after choosing a city without it: it is asked of the server, and
            // sharing waits for it.
            host.step("Concert Tickets");
            host.step("Settings");
            host.step("Location");
            host.step("Fort Worth");
            host.step("back");
            // recreate rebuilds the activity as a turn would, so the page asks the server for the
            // giveaway again.
            host.current().recreate();
            host.settle();
            assertTrue(host.texts().contains("Unable to load giveaway information from the server."));
            host.step("OK");
            host.step("@311,589");
            host.step("Share");
            // Still only the earlier share: the second tap sends nothing while the giveaway is
            // missing.
            assertEquals(1, host.outside().size());
        } finally {
            host.stop();
        }
    }
}
