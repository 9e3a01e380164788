/*
 * Checks the news screen's channel tabs. The first tab shows a cover image and its stories; a pull
 * to refresh picks up a story added to the server's store, and scrolling pages in more stories.
 * The second tab's cover opens its hero story, a swipe moves to another story, and a story opened
 * from the list shows only its own body.
 */
package com.lorsalix.android.queeryme.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lorsalix.android.queeryme.R;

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
public class NewsScreenTest
{
    @Test
    public void channelTabsWithHeroListsThatRefreshPageAndOpenArticles() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            Activity a = host.start();
            while (host.dialog() != null) host.step("back"); // the start-up messages
            host.step("News");
            List<String> t = host.screenTexts();
            assertTrue(t.contains("Local") && t.contains("Arts"));
            assertEquals("Story 4", t.get(t.indexOf("Arts") + 1));
            assertEquals(View.VISIBLE, a.findViewById(R.id.coverImage).getVisibility());

            // A pull shows what the server has since; scrolling to the end loads the next page.
            host.server.store().list("news", "stories").put(new JSONObject().put("id", 2100).put("app_id", 123)
                    .put("channels", new JSONArray().put(1)).put("title", "Late story").put("synopsis", "Just in.")
                    .put("author", "Desk").put("timestamp", 1767300000L).put("body", "<p>Late.</p>").put("hero", 0));
            host.step("@180,400>180,620"); // pull to refresh
            assertTrue(host.screenTexts().contains("Late story"));
            // Up to eight upward drags of 500 pixels are made, stopping once Story 25 shows; the
            // assertion after the loop decides.
            for (int i = 0; i < 8 && !host.screenTexts().contains("Story 25"); i++) host.step("@180,600>180,100");
            assertTrue(host.screenTexts().contains("Story 25"));

            // The other channel's tab; its cover opens its hero story, and a swipe the next one.
            host.step("Arts");
            assertTrue(host.screenTexts().contains("Story 28"));
            host.step("Cover story");
            // Opening the story raises a dialog, which is dismissed so that the story's own texts
            // are read.
            host.step("OK");
            assertEquals("Story 28", host.screenTexts().get(0));
            host.step("@320,400>40,400"); // swipe
            assertEquals("Story 21", host.screenTexts().get(0));
            host.step("back");
            host.step("Story 22");
            t = host.screenTexts();
            assertEquals("Story 22", t.get(0));
            assertTrue(t.contains("Body of story 22."));
            // Only the shown page's texts are read, so the neighbouring story's body must be
            // absent.
            assertFalse(t.contains("Body of story 21."));
        } finally {
            host.stop();
        }
    }
}
