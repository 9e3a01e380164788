/*
 * Walks the conference screens through a Host: a track's schedule, an event and its presenter
 * card, a recreated activity, then the presenters list, a presenter's bio and one of their
 * sessions. Assertions read the visible texts, the HTML last loaded into the bio's WebView, and
 * the fragment held in the main content frame.
 */
package com.lorsalix.android.queeryme.conference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.activity.MainActivity;
import com.lorsalix.android.queeryme.fragments.events.EventDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ConferenceTest
{
    /** A track opens its schedule; presenters are listed under their initials and open with bio and events. */
    @Test
    public void tracksAndPresenters() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            host.step("back");
            host.step("Tracks");
            host.step("Health");
            host.step("All");
            // Health with All lists only sessions on that track, so a session on another track
            // must be absent.
            assertTrue(host.screenTexts().contains("Opening Keynote") && host.screenTexts().contains("Wellness Workshop"));
            assertFalse(host.screenTexts().contains("Youth Leadership Panel"));

            // A presenter not yet loaded; the device turned before the server answers: the answer
            // comes to a page that is gone, and the new one shows it.
            host.step("Opening Keynote");
            View card = host.current().findViewById(R.id.name);
            while (card.getId() != R.id.card) card = (View) card.getParent();
            card.performClick();
            // recreate() comes straight after the click and settle() only after it, so the pending
            // presenter load finishes against the replaced activity.
            host.current().recreate();
            host.settle();
            assertTrue(host.screenTexts().contains("Alex Rivera"));

            host.step("Presenters");
            List<String> t = host.screenTexts();
            assertTrue(t.containsAll(Arrays.asList("L", "Sam Lee", "R", "Alex Rivera")));
            // Comparing indexes proves the order: each initial comes before its own names, and L's
            // section comes before R's.
            assertTrue(t.indexOf("L") < t.indexOf("Sam Lee") && t.indexOf("Sam Lee") < t.indexOf("R") && t.indexOf("R") < t.indexOf("Alex Rivera"));
            host.step("Alex Rivera");
            WebView bio = host.current().findViewById(R.id.webview_html);
            assertTrue(shadowOf(bio).getLastLoadData().data.contains("ten years"));
            host.step("Youth Leadership Panel");
            // Opening a session from a presenter's page places an EventDetailFragment in the
            // content frame, which needs the cast to MainActivity to reach its fragment manager.
            assertTrue(((MainActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EventDetailFragment);
            assertTrue(host.screenTexts().contains("Room 101"));
        } finally {
            host.stop();
        }
    }
}
