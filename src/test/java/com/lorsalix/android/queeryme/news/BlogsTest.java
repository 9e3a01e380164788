/*
 * Opens the blogs list and checks each post's author line. It then adds a post to the server's
 * store and refreshes to see it. Next it opens a post, fires the picture tap through the page's
 * JavaScript interface to open the zoom dialog, and swipes to the next post. A helper finds the
 * web view of the page that is on screen.
 */
package com.lorsalix.android.queeryme.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorsalix.android.queeryme.ui.ImageZoomDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class BlogsTest
{
    @Test
    public void postsWithBloggersRefreshSwipeAndZoom() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            while (host.dialog() != null) host.step("back"); // the start-up messages
            host.step("Blogs");
            List<String> t = host.screenTexts();
            // The author's name is the text just before a post's title in screen order.
            assertEquals("Jordan Lee", t.get(t.indexOf("Pride Week Diary") - 1));
            assertEquals("Riley Park", t.get(t.indexOf("Five Places to Eat") - 1));

            // The new post names blogger 2 with Riley Park as its author, so after the refresh
            // that name must show just before its title as well.
            host.server.store().list("blogs", "blogs").put(new JSONObject().put("id", 3100).put("app_id", 123)
                    .put("blogger_id", 2).put("title", "Late Night Eats").put("synopsis", "After hours.")
                    .put("author", "Riley Park").put("timestamp", 1767300000L).put("body", "<p>Open late.</p>").put("image", ""));
            host.step("@180,400>180,620"); // pull to refresh
            t = host.screenTexts();
            assertEquals("Riley Park", t.get(t.indexOf("Late Night Eats") - 1));

            host.step("Pride Week Diary");
            host.step("OK");
            // The picture's tap, as the page's onclick makes it, opens the zoomed picture.
            Object js = shadowOf(shown(host.current().getWindow().getDecorView())).getJavascriptInterface("interface");
            // getMethod finds the public method even when the object's class is not public, and
            // setAccessible lets invoke call it through that class.
            Method m = js.getClass().getMethod("onPicClick");
            m.setAccessible(true);
            m.invoke(js);
            host.settle();
            assertTrue(host.dialog() instanceof ImageZoomDialog);
            host.step("back");

            // A right-to-left drag of 280 pixels moves to the next post, whose title is then the
            // first text on screen.
            host.step("@320,400>40,400"); // swipe
            t = host.screenTexts();
            assertEquals("Five Places to Eat", t.get(0));
            assertTrue(t.contains("Our five favourite places near the route."));
        } finally {
            host.stop();
        }
    }

    /** The shown page's web view. */
    private static WebView shown(View v)
    {
        // Skips web views whose parent has no area on screen, so the web view found is the visible
        // page's.
        if (v instanceof WebView && ((View) v.getParent()).getGlobalVisibleRect(new android.graphics.Rect())) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = shown(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
