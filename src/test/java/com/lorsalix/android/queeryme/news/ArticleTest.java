/*
 * Runs the same article checks twice, once for a news story and once for a blog post. Each row of
 * ways names the tab, the item, the server store's section and list, and the item's id. Each pass
 * raises the text size, sends email and share intents, and posts a comment that must reach the
 * server's store and show after a refresh. The first pass also signs in, and that session carries
 * into the second. Two depth-first helpers find the shown Send button and the HTML of the visible
 * web view.
 */
package com.lorsalix.android.queeryme.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.TestHost;
import com.lorsalix.android.queeryme.settings.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ArticleTest
{
    private static final String SENT = "Your comment has been submitted to our editorial team for approval and publishing.";

    @Test
    public void textSizeShareEmailAndCommentOnNewsAndBlogs() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            while (host.dialog() != null) host.step("back"); // the start-up messages
            String[][] ways = {{"News", "Story 1", "news", "stories", "2000"}, {"Blogs", "Pride Week Diary", "blogs", "blogs", "3000"}};
            // The size is 18 on the first pass (Large) and is set to 24 at the end of it for the
            // second (Huge); each is checked against the stored preference, whose fallback is 16.
            int size = 18;
            for (String[] way : ways) {
                host.step(way[0]);
                host.step(way[1]);
                // Opening an item may raise a dialog; it is dismissed only when one is up.
                if (host.dialog() != null) host.step("OK");

                host.step("@311,589"); // the actions' button
                host.step("Change text size");
                host.step(size == 18 ? "Large" : "Huge");
                assertEquals(size, PreferenceManager.getDefaultSharedPreferences(host.current()).getInt("font_size", 16));
                assertTrue(page(host.current().getWindow().getDecorView()).contains("font-size: " + size + "px"));

                host.step("Email");
                host.step("Share");
                // Email and Share each add one intent to the outside list, so they are its last
                // two, in that order; each carries its target intent in EXTRA_INTENT.
                Intent email = host.outside().get(host.outside().size() - 2).getParcelableExtra(Intent.EXTRA_INTENT);
                Intent share = host.outside().get(host.outside().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("message/rfc822", email.getType());
                assertEquals("text/plain", share.getType());
                assertEquals(way[1], share.getStringExtra(Intent.EXTRA_SUBJECT));
                // The shared text carries the item's id after a question mark, for instance ?2000
                // for Story 1.
                assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("?" + way[4]));

                // The sign-in persists, so the second pass goes straight to the comment form.
                if (size == 18) {
                    // Signed out, commenting asks for a sign-in first.
                    host.step("Add comment");
                    assertTrue(host.current() instanceof LoginActivity);
                    host.step("OK");
                    host.step("username=alex@example.com");
                    host.step("password=rainbow1");
                    host.step("SIGN IN");
                    host.step("OK");
                }
                host.step("Add comment");
                host.step("comment=Comment on " + way[1]);
                // The confirmation shows for a few seconds: it is waited for with the clock stopped.
                find(host.current().getWindow().getDecorView(), "Send").performClick();
                TestHost.await(() -> host.screenTexts().contains(SENT));
                host.settle();
                JSONArray items = host.server.store().list(way[2], way[3]);
                JSONObject stored = null;
                for (int i = 0; i < items.length(); i++) {
                    JSONArray cs = items.getJSONObject(i).optJSONArray("comments");
                    // Only the item whose id equals way[4] is taken, and its newest comment is the
                    // last entry of its comments array.
                    if (items.getJSONObject(i).getInt("id") == Integer.parseInt(way[4])) stored = cs.getJSONObject(cs.length() - 1);
                }
                assertEquals("Comment on " + way[1], stored.getString("body"));
                assertEquals("1", stored.getString("user_id"));

                // After a refresh the comment shows under the story.
                host.step("back");
                host.step("@180,400>180,620"); // pull to refresh
                host.step(way[1]);
                assertTrue(host.screenTexts().contains("Comment on " + way[1]));
                size = 24;
            }
        } finally {
            host.stop();
        }
    }

    /** The shown view with that text. */
    private static View find(View v, String text)
    {
        // Depth first: a shown TextView whose whole text matches is returned; otherwise each child
        // is searched in order, and null means nothing matched.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** The page the shown web view holds. */
    private static String page(View v)
    {
        // Only a web view whose parent has some area on screen counts, so web views of pages off
        // screen are skipped.
        if (v instanceof WebView && ((View) v.getParent()).getGlobalVisibleRect(new android.graphics.Rect())) {
            // The shadow's last loadDataWithBaseURL data is the HTML as the app built it, which
            // holds the font-size rule checked above.
            return shadowOf((WebView) v).getLastLoadDataWithBaseURL().data;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String p = page(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }
}
