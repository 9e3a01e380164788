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

import java.io.File;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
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

            // A pull shows what the server has since; a scroll to the end loads the next page.
            host.server.store().list("news", "stories").put(new JSONObject().put("id", 2100).put("app_id", 123)
                    .put("channels", new JSONArray().put(1)).put("title", "Late story").put("synopsis", "Just in.")
                    .put("author", "Desk").put("timestamp", 1767300000L).put("body", "<p>Late.</p>").put("hero", 0));
            host.step("pull");
            assertTrue(host.screenTexts().contains("Late story"));
            host.step("scroll");
            assertTrue(host.screenTexts().contains("Story 25"));

            // The other channel's tab; its cover opens its hero story, and a swipe the next one.
            host.step("Arts");
            assertTrue(host.screenTexts().contains("Story 28"));
            assertTrue(a.findViewById(R.id.coverImage).performClick());
            host.settle();
            host.step("OK");
            assertEquals("Story 28", host.screenTexts().get(0));
            host.step("swipe");
            assertEquals("Story 21", host.screenTexts().get(0));
            host.step("back");
            host.step("Story 22");
            t = host.screenTexts();
            assertEquals("Story 22", t.get(0));
            assertTrue(t.contains("Body of story 22."));
            assertFalse(t.contains("Body of story 21."));
        } finally {
            host.stop();
        }
    }
}
